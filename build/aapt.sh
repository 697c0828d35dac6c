#!/bin/bash
# Unpacks every AAR, compiles the app's res/ with their res/ into a resource apk and the R classes
# (Debian's aapt v1), puts each AAR's classes.jar into target/classes, and writes Robolectric's
# test_config.properties. Called by Maven in generate-sources: aapt.sh <basedir> <build dir>.
set -euo pipefail
base=$1; out=$2
aars=$out/aars; gen=$out/generated-sources/r; fixed=$out/aar-res
mkdir -p "$gen" "$aars" "$out/classes" "$fixed" "$out/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res"); packages=()
for file in "$out"/aar-files/*.aar; do
  name=$(basename "$file" .aar); dir=$aars/$name
  [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    if [ ! -f "$out/classes/.unzipped-$name" ]; then
      unzip -qo "$dir/classes.jar" -d "$out/classes"
      touch "$out/classes/.unzipped-$name"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 reads these aapt2-made resources after two mechanical fixes, made on copies.
    rm -rf "$fixed/$name"; cp -r "$dir/res" "$fixed/$name"
    find "$fixed/$name" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"/>##g' {} +
    res_args+=(-S "$fixed/$name")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.calrerel.tvlauncher$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.calrerel.tvlauncher --extra-packages "$extra" \
  -J "$gen" -F "$out/resources.ap_" "${res_args[@]}"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.calrerel.tvlauncher
PROPS
echo "aapt made com/calrerel/tvlauncher/R with string/core_move_up = $(sed -n 's/.*int core_move_up=\(0x[0-9a-f]*\);/\1/p' "$gen/com/calrerel/tvlauncher/R.java")"
