// Stands in for Studio's APK install queue, https://studio.tvlauncher.example/api/tv/device/apk-installs
// (TvApkInstallRepository). Per bearer token it keeps a queue of APK files; the size and SHA-256 are
// taken when a file is queued. GET lists the pending installs, GET {id}/download serves the file as it
// is now, and POST {id}/status records the status; dismissed and installer_opened take an install off
// the list, while failed keeps it there.
package com.calrerel.tvlauncher.stubs

import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class StudioApkStub {
    class Install(val id: String, val file: File, val name: String, val sizeBytes: Long, val sha256: String, val createdAt: String) {
        /** The last status the TV reported, or null. */
        @Volatile var status: String? = null
    }

    private val queues = ConcurrentHashMap<String, MutableList<Install>>()

    /** Queues [file] for the TV that holds [token], as Studio does when a user picks an APK. */
    fun queue(token: String, file: File, name: String = file.name): Install {
        val bytes = file.readBytes()
        return Install(UUID.randomUUID().toString(), file, name, bytes.size.toLong(), sha256(bytes), now())
            .also { queues.getOrPut(token) { CopyOnWriteArrayList() } += it }
    }

    fun handle(request: StubRequest): StubReply {
        val root = "/api/tv/device/apk-installs"
        val token = request.bearer ?: return failure(401, "A bearer token is required.")
        val queue = queues[token].orEmpty()
        if (request.path == root && request.method == "GET") {
            return json(200, buildJsonObject {
                putJsonArray("installs") {
                    queue.filter { it.status !in setOf("dismissed", "installer_opened") }.forEach {
                        addJsonObject {
                            put("id", it.id)
                            put("assetId", sha256(it.id.toByteArray()).take(32))
                            put("name", it.name)
                            put("sizeBytes", it.sizeBytes)
                            put("sha256", it.sha256)
                            put("createdAt", it.createdAt)
                        }
                    }
                }
            })
        }
        val (id, action) = request.path.removePrefix("$root/").split('/').takeIf { it.size == 2 && request.path.startsWith("$root/") }
            ?: return failure(404, "Not found.")
        val install = queue.firstOrNull { it.id == id } ?: return failure(404, "No such install.")
        return when ("${request.method} $action") {
            "GET download" -> if (install.file.isFile) StubReply(200, install.file.readBytes(), APK_TYPE) else failure(404, "The APK is gone.")
            "POST status" -> {
                val status = request.json()?.string("status")
                if (status !in setOf("dismissed", "installer_opened", "failed")) return failure(400, "Unknown status.")
                install.status = status
                json(200, buildJsonObject { put("id", id); put("status", status) })
            }
            else -> failure(405, "Method not allowed.")
        }
    }
}
