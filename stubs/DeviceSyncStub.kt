// Stands in for the website sync server https://tvlauncher.example/api (TvDeviceSyncRepository). Per
// bearer token it keeps a layout with its assets, the last installed-app list and the recovery-email
// requests; website backups are kept by activation code. GET/PUT /tv/device/sync reads and replaces
// the layout, GET /tv/device/assets/{id} serves an asset, POST /tv/device/website-backup finds a backup
// by {"activationCode"}, PUT /tv/device/installed-apps and POST /tv/device/recovery-email store what
// the TV sends. Tests put what a website user would make with putLayout, putAsset and putBackup.
package com.calrerel.tvlauncher.stubs

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class DeviceSyncStub {
    private class Asset(val meta: JsonObject, val bytes: ByteArray)

    private class Device {
        @Volatile var layout: JsonObject? = null
        @Volatile var installedApps: JsonArray? = null
        val assets = CopyOnWriteArrayList<Asset>()
        val recoveryEmails = CopyOnWriteArrayList<String>()
    }

    private val devices = ConcurrentHashMap<String, Device>()
    private val backups = ConcurrentHashMap<String, JsonObject>()

    private fun device(token: String) = devices.getOrPut(token) { Device() }

    /** Saves [layout] (a RemoteLauncherLayout document) for the TV holding [token]. */
    fun putLayout(token: String, layout: String) {
        device(token).layout = Json.parseToJsonElement(layout).jsonObject
    }

    /** Uploads an asset for the TV holding [token] and returns its asset id. */
    fun putAsset(token: String, name: String, mimeType: String, bytes: ByteArray): String {
        val id = UUID.randomUUID().toString()
        device(token).assets += Asset(buildJsonObject {
            put("assetId", id)
            put("objectPath", "devices/${sha256(token.toByteArray()).take(16)}/assets/$id/$name")
            put("name", name)
            put("mimeType", mimeType)
            put("sizeBytes", bytes.size)
            put("createdAt", now())
        }, bytes)
        return id
    }

    /** Saves a website backup ({"version", "config", "installedApps"}) that [activationCode] restores. */
    fun putBackup(activationCode: String, backup: String) {
        backups[activationCode] = Json.parseToJsonElement(backup).jsonObject
    }

    fun handle(request: StubRequest): StubReply {
        val token = request.bearer ?: return failure(401, "A bearer token is required.")
        val device = device(token)
        val body = request.json()
        val path = request.path.removePrefix("/api/tv/device/")
        return when ("${request.method} $path") {
            "GET sync" -> device.layout?.let { layout ->
                json(200, JsonObject(mapOf("layout" to layout, "assets" to JsonArray(device.assets.map { it.meta }))))
            } ?: failure(404, "No website layout is saved for this TV.")
            "PUT sync" -> {
                val config = body?.get("config") as? JsonObject
                if (body?.get("version") !is JsonPrimitive ||
                    config == null || listOf("favourites", "rows", "hiddenAppIds", "appSuggestions").any { config[it] !is JsonArray }
                ) return failure(400, "Expected {version, config} with favourites, rows, hiddenAppIds and appSuggestions.")
                val updatedAt = now()
                device.layout = JsonObject(config + ("updatedAt" to JsonPrimitive(updatedAt)))
                json(200, buildJsonObject { put("updatedAt", updatedAt) })
            }
            "POST website-backup" -> body?.string("activationCode")?.trim()?.let { backups[it] }?.let { json(200, it) }
                ?: failure(404, "No website backup matches that activation code.")
            "PUT installed-apps" -> {
                val apps = body?.get("installedApps") as? JsonArray
                if (apps == null || apps.size !in 1..500 || apps.any { app ->
                        (app as? JsonObject)?.let { it.string("packageName").isNullOrBlank() || it.string("label") == null } != false
                    }
                ) return failure(400, "Expected 1 to 500 installedApps with packageName and label.")
                device.installedApps = apps
                json(200, buildJsonObject {
                    put("deviceId", "tv-" + sha256(token.toByteArray()).take(12))
                    put("installedApps", apps)
                    put("updatedAt", now())
                })
            }
            "POST recovery-email" -> {
                val email = body?.string("email")?.trim()
                if (email == null || email.length !in 3..254 || !email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
                    return failure(400, "A valid email address is required.")
                }
                device.recoveryEmails += email
                // Nothing is mailed from here: the request waits in the queue, so delivery is pending.
                json(200, buildJsonObject {
                    put("message", "A recovery email to ${email.take(1)}•••@${email.substringAfter('@')} is queued.")
                    put("attempted", true)
                    put("sent", 0)
                    put("failed", 0)
                    put("deliveryStatus", "pending")
                })
            }
            else -> if (request.method == "GET" && path.startsWith("assets/")) {
                device.assets.firstOrNull { it.meta.string("assetId") == path.removePrefix("assets/") }
                    ?.let { StubReply(200, it.bytes, it.meta.string("mimeType")!!) }
                    ?: failure(404, "No such asset.")
            } else {
                failure(404, "Not found.")
            }
        }
    }
}
