// Stands in for the self-update host https://updates.example (TvUpdateRepository). GET
// /downloads/latest.json describes the APK in [folder] with the highest version, named
// <name>-<versionName>-<versionCode>.apk, with its size and SHA-256 computed from the file;
// GET /downloads/<file> serves that file uncompressed with its exact length.
package com.calrerel.tvlauncher.stubs

import java.io.File
import java.net.URLEncoder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class UpdatesStub(var folder: File) {
    private val apkName = Regex(".+-([A-Za-z0-9._+]{1,64})-(\\d{1,9})\\.apk")

    fun handle(request: StubRequest): StubReply {
        if (request.method != "GET" || !request.path.startsWith("/downloads/")) return failure(404, "Not found.")
        val name = request.path.removePrefix("/downloads/")
        if (name != "latest.json") return serveFile(folder, name, APK_TYPE)
        val (file, version) = folder.listFiles().orEmpty().filter { it.isFile }
            .mapNotNull { file -> apkName.matchEntire(file.name)?.let { file to it.groupValues } }
            .maxByOrNull { it.second[2].toInt() } ?: return failure(404, "No update is published.")
        val bytes = file.readBytes()
        return json(200, buildJsonObject {
            put("versionCode", version[2].toInt())
            put("versionName", version[1])
            put("apkUrl", "https://updates.example/downloads/" + URLEncoder.encode(file.name, "UTF-8"))
            put("sha256", sha256(bytes))
            put("sizeBytes", bytes.size)
        })
    }
}
