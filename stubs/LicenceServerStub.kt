// Stands in for the licence server https://service.example/api/tv/licenses (TvLicenseRepository). It
// always refuses: POST /activate reads the code and device id and answers that the code is not valid
// (active false, no token); GET /status answers 401 for every token. Nothing here can grant Pro.
package com.calrerel.tvlauncher.stubs

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class LicenceServerStub {
    fun handle(request: StubRequest): StubReply = when ("${request.method} ${request.path}") {
        "POST /api/tv/licenses/activate" -> {
            val body = request.json()
            if (body?.string("code")?.trim().isNullOrEmpty() || body?.string("deviceId").isNullOrBlank()) {
                failure(400, "code and deviceId are required.")
            } else {
                json(200, buildJsonObject {
                    put("active", false)
                    put("message", "This activation code is not valid.")
                })
            }
        }
        "GET /api/tv/licenses/status" -> failure(401, "This licence token is not valid.")
        else -> failure(404, "Not found.")
    }
}
