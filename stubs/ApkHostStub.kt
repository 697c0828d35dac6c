// Stands in for https://apkhost.example, where LauncherManagerInstaller downloads Launcher Manager:
// GET /downloads/<name> serves the file of that name from [folder]. The app pins the real file's size
// and SHA-256, so it refuses any other file served here; that refusal is the result this job reaches.
package com.calrerel.tvlauncher.stubs

import java.io.File

class ApkHostStub(var folder: File) {
    fun handle(request: StubRequest): StubReply =
        if (request.method == "GET" && request.path.startsWith("/downloads/")) {
            serveFile(folder, request.path.removePrefix("/downloads/"), APK_TYPE)
        } else {
            failure(404, "Not found.")
        }
}
