// Stands in for the internet between the app and its servers: one HTTPS server on this machine's
// port 443 that hands each request to the stand-in named by its Host header. The app keeps its URLs:
// the JVM resolves the names through stubs/hosts (-Djdk.net.hosts.file) and trusts the key made by
// stubs/tls.sh (-Djavax.net.ssl.trustStore), both set in surefire's argLine. Tests use it as a JUnit
// rule (`@get:Rule val stubs = StubServers()`); a start calls start()/stop(). Either way it also
// installs the AndroidKeyStore stand-in.
package com.calrerel.tvlauncher.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.security.KeyStore
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import org.junit.rules.ExternalResource

const val APK_TYPE = "application/vnd.android.package-archive"

/** One request as a stand-in sees it. */
class StubRequest(exchange: HttpExchange) {
    val method: String = exchange.requestMethod
    val path: String = exchange.requestURI.path
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&')
        .filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    val body: ByteArray = exchange.requestBody.readBytes()
    val bearer: String? = exchange.requestHeaders.getFirst("Authorization")
        ?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()?.ifEmpty { null }

    /** The body as a JSON object, or null when it is not one. */
    fun json(): JsonObject? = runCatching { Json.parseToJsonElement(body.decodeToString()).jsonObject }.getOrNull()
}

class StubReply(val status: Int, val body: ByteArray = ByteArray(0), val type: String = "application/json; charset=utf-8")

fun json(status: Int, body: JsonElement) = StubReply(status, body.toString().toByteArray())

fun failure(status: Int, message: String) = json(status, buildJsonObject { put("error", message) })

fun JsonObject.string(key: String): String? = (get(key) as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull

fun sha256(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

/** Serves a file that sits directly in [folder], uncompressed and with its exact length. */
fun serveFile(folder: File, name: String, type: String): StubReply {
    val file = File(folder, name)
    if (name.isEmpty() || '/' in name || name.startsWith(".") || !file.isFile) return failure(404, "No such file.")
    return StubReply(200, file.readBytes(), type)
}

class StubServers(root: File = Files.createTempDirectory("stubs").toFile()) : ExternalResource() {
    val licences = LicenceServerStub()
    val weather = WeatherStub()
    val updates = UpdatesStub(File(root, "updates").apply { mkdirs() })
    val apkHost = ApkHostStub(File(root, "apkhost").apply { mkdirs() })

    /** Every request answered, as "METHOD host path", so tests can tell whether one was made. */
    val requests = CopyOnWriteArrayList<String>()
    private val hosts: Map<String, (StubRequest) -> StubReply> = mapOf(
        "service.example" to licences::handle,
        "geocoding-api.open-meteo.com" to weather::geocode,
        "api.open-meteo.com" to weather::forecast,
        "updates.example" to updates::handle,
        "apkhost.example" to apkHost::handle,
    )
    private var server: HttpsServer? = null
    private var executor: ExecutorService? = null

    fun start() {
        AndroidKeyStoreStub.install()
        val pool = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
        server = bindPort443().apply {
            httpsConfigurator = HttpsConfigurator(tls())
            executor = pool
            createContext("/") { exchange -> exchange.use { answer(it) } }
            start()
        }
        executor = pool
    }

    /** Port 443 serves one run at a time: another run on this machine (a start, a test) is waited for. */
    private fun bindPort443(): HttpsServer {
        repeat(600) {
            try {
                return HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0)
            } catch (busy: java.net.BindException) {
                Thread.sleep(200)
            }
        }
        return HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0)
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    override fun before() = start()

    override fun after() = stop()

    private fun answer(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':').lowercase()
        val reply = try {
            val request = StubRequest(exchange)
            requests += "${request.method} $host ${request.path}"
            hosts[host]?.invoke(request) ?: failure(421, "No stand-in serves $host.")
        } catch (e: Exception) {
            failure(500, e.toString())
        }
        exchange.responseHeaders.set("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
    }

    /**
     * The key made by stubs/tls.sh, which the JVM already trusts as its trust store. The default TLS
     * provider serves it: under Robolectric that is Conscrypt, as on Android, since the JDK's own
     * TLS fails once Conscrypt handles EC parameters.
     */
    private fun tls(): SSLContext {
        val file = checkNotNull(System.getProperty("javax.net.ssl.trustStore")) {
            "Set -Djavax.net.ssl.trustStore to the key made by stubs/tls.sh."
        }
        val password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray()
        val store = KeyStore.getInstance("PKCS12").apply { File(file).inputStream().use { load(it, password) } }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, password) }
        return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
    }
}
