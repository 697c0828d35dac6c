/*
 * Shows the wallpaper slideshow settings as a column of action tiles. Each tile builds a new
 * WallpaperSlideshow with copy and passes it to onChange instead of changing any state itself, so
 * a change only appears once the caller passes the new value back in. A null slideshow means none
 * exists, so only the add tile is shown. The picker imports images off the main thread and sends
 * limit warnings and per-image failures to onError.
 */
package com.calrerel.tvlauncher.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.data.WallpaperSlideshowImages
import com.calrerel.tvlauncher.model.WallpaperSlideTransition
import com.calrerel.tvlauncher.model.WallpaperSlideshow
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun SlideshowSettingsSection(slideshow:WallpaperSlideshow?,onChange:(WallpaperSlideshow?)->Unit,onError:(String)->Unit,modifier:Modifier=Modifier) {
 // The scope lives as long as this composable, so leaving the screen cancels any import still
 // running. Example for the picker: with 28 slides and 5 picked images, remaining is 2, so onError
 // gets the "2 available" message and only the first two images are imported. An image whose
 // import throws is reported and skipped, and the rest are still appended.
 val context=LocalContext.current;val scope=rememberCoroutineScope()
 // Imports at most as many picked images as still fit into the 30-slide limit
 val picker=rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()){uris->if(uris.isNotEmpty()) scope.launch{val current=slideshow?:WallpaperSlideshow();val remaining=WallpaperSlideshow.MAX_SLIDES-current.slides.size;if(remaining<=0){onError(context.getString(R.string.slide_maximum));return@launch};if(uris.size>remaining)onError(context.getString(R.string.slide_available,remaining));val imported=uris.take(remaining).mapNotNull{runCatching{withContext(Dispatchers.IO){WallpaperSlideshowImages.import(context,it)}}.onFailure{error->onError(error.message?:"Unable to import this image.")}.getOrNull()};if(imported.isNotEmpty())onChange(current.copy(slides=current.slides+imported).validated())}}
 Column(modifier=modifier){
  Text(stringResource(R.string.slide_title),modifier=Modifier.padding(bottom=8.dp));Text(stringResource(R.string.slide_intro),modifier=Modifier.padding(bottom=12.dp))
  // The count falls back to 0 when there is no slideshow, and the picker accepts any image MIME
  // type.
  SquiffyActionTile(stringResource(R.string.slide_add),stringResource(R.string.slide_count,slideshow?.slides?.size?:0),{picker.launch("image/*")},Modifier.fillMaxWidth())
  // The tiles below exist only once a slideshow exists, because the first successful import
  // creates one from WallpaperSlideshow().
  slideshow?.let{current->
   // Steps to the next longer interval, wrapping around to the shortest one
   SquiffyActionTile(stringResource(R.string.slide_interval),stringResource(R.string.slide_seconds,current.intervalSeconds),{onChange(current.copy(intervalSeconds=(listOf(5,10,15,30,60,120,300,600,1800,3600).firstOrNull{it>current.intervalSeconds}?:listOf(5,10,15,30,60,120,300,600,1800,3600).first())))},Modifier.fillMaxWidth())
   // Example for the interval tile above: 30 becomes 60 and 7 becomes 10, while 3600 or any larger
   // value finds no longer step and wraps to 5.
   SquiffyActionTile(stringResource(R.string.slide_shuffle),stringResource(if(current.shuffle) R.string.slide_shuffle_on else R.string.slide_shuffle_off),{onChange(current.copy(shuffle=!current.shuffle))},Modifier.fillMaxWidth())
   // Any transition other than CUT is labelled as fade and switches to CUT.
   SquiffyActionTile(stringResource(R.string.slide_transition),stringResource(R.string.slide_transition_value,stringResource(if(current.transition==WallpaperSlideTransition.CUT)R.string.slide_cut else R.string.slide_fade)),{onChange(current.copy(transition=if(current.transition==WallpaperSlideTransition.CUT)WallpaperSlideTransition.FADE else WallpaperSlideTransition.CUT))},Modifier.fillMaxWidth())
   // Move up swaps a slide with the one before it and does nothing at index 0. Remove filters by
   // position, so only this entry goes even if the same slide appears twice.
   current.slides.forEachIndexed{index,slide->Text("${stringResource(R.string.slide_image,index+1)} · ${slide.assetId?:stringResource(R.string.slide_local_image)}",modifier=Modifier.padding(top=16.dp,bottom=4.dp));SquiffyActionTile(stringResource(R.string.core_move_up),stringResource(R.string.slide_move_detail,index+1),{if(index>0){val slides=current.slides.toMutableList();val previous=slides[index-1];slides[index-1]=slides[index];slides[index]=previous;onChange(current.copy(slides=slides))}},Modifier.fillMaxWidth());SquiffyActionTile(stringResource(R.string.slide_remove),stringResource(R.string.slide_remove_detail,index+1),{onChange(current.copy(slides=current.slides.filterIndexed{slideIndex,_->slideIndex!=index}))},Modifier.fillMaxWidth())}
   // Passing null drops the whole slideshow, leaving only the add tile.
   SquiffyActionTile(stringResource(R.string.slide_clear),stringResource(R.string.slide_clear_detail),{onChange(null)},Modifier.fillMaxWidth())}
 }
}
