// Stand-in for the cloud HTTP API, its file host and the app-update site (not the real server): answers the app's AES-wrapped requests on this machine.
package net.ralnetra.standin.cloud

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.security.MessageDigest
import java.util.Base64
import java.util.Collections
import java.util.Properties
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class CloudStandIn(
    private val settings: Properties = System.getProperties(),
    private val firmware: File? = null,
    private val firmwareVersion: String = "",
    private val appVersions: String? = null
) {
    data class Received(val code: Int, val model: JsonObject)

    val received: MutableList<Received> = Collections.synchronizedList(ArrayList())
    private val fileDownloads = AtomicInteger()
    val downloads get() = fileDownloads.get()
    lateinit var baseUrl: String
        private set

    private val devices = HashMap<String, String>()
    private val oemInfo = HashMap<String, String>()
    private var server: HttpServer? = null
    private var prefix = ""
    private lateinit var keySpec: SecretKeySpec
    private lateinit var ivSpec: IvParameterSpec
    private lateinit var bearer: String

    fun start(): Int {
        val url = URI(setting("cloudBaseUrl").ifEmpty { "http://127.0.0.1" })
        prefix = (url.path ?: "").trimEnd('/')
        keySpec = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(setting("cloudPass").toByteArray()), "AES")
        ivSpec = IvParameterSpec(setting("cloudIV").chunked(2).map { it.toInt(16).toByte() }.toByteArray())
        bearer = "Bearer " + setting("cloudKey")
        // It binds only the loopback address, so unlike the real cloud server it is reachable from
        // this machine alone.
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), maxOf(url.port, 0)), 0)
        s.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        baseUrl = "http://127.0.0.1:${s.address.port}$prefix"
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
    }

    private fun setting(name: String) = settings.getProperty("raysurvey.core.$name", "")

    private fun handle(ex: HttpExchange) = try {
        val path = ex.requestURI.path.removePrefix(prefix).trimStart('/')
        val authorized = ex.requestHeaders.getFirst("Authorization") == bearer
        when {
            path == "api/request" && ex.requestMethod == "POST" ->
                if (authorized) api(ex) else reply(ex, 401, ByteArray(0))
            path.endsWith("/versions.txt") && appVersions != null -> reply(ex, 200, appVersions.toByteArray())
            firmware != null && path == "files/" + firmware.name ->
                if (authorized) {
                    fileDownloads.incrementAndGet()
                    reply(ex, 200, firmware.readBytes())
                } else reply(ex, 401, ByteArray(0))
            else -> reply(ex, 404, ByteArray(0))
        }
    } finally {
        ex.close()
    }

    private fun api(ex: HttpExchange) {
        val (code, model) = try {
            val data = JsonParser.parseString(String(ex.requestBody.readBytes())).asJsonObject["data"].asString
            val json = crypt(Cipher.DECRYPT_MODE, Base64.getUrlDecoder().decode(data.filterNot { it.isWhitespace() }))
            val request = JsonParser.parseString(String(json)).asJsonObject
            request["C"].asInt to (JsonParser.parseString(request["D"].asString).takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject())
        } catch (e: Exception) {
            return reply(ex, 400, ByteArray(0))
        }
        received += Received(code, model)
        val answer = synchronized(this) { answer(code, model) }
        val body = JsonObject().apply {
            addProperty("C", answer.first)
            addProperty("S", answer.second)
            addProperty("D", answer.third.toString())
        }
        reply(ex, 200, Base64.getUrlEncoder().encode(crypt(Cipher.ENCRYPT_MODE, body.toString().toByteArray())))
    }

    private fun answer(code: Int, m: JsonObject): Triple<Int, Int, JsonObject> = when (code) {
        100 -> {
            val id = devices.getOrPut(m.str("partNumber") + "/" + m.str("serialNumber")) { (devices.size + 1).toString() }
            Triple(100, OK, JsonObject().apply {
                addProperty("DID", id)
                add("O", JsonObject().apply {
                    addProperty("chk", "")
                    addProperty("size", "0")
                    addProperty("url", "")
                })
                addProperty("OI", id !in oemInfo)
                add("SW", firmwareInfo())
                addProperty("US", false)
            })
        }
        102 -> if (firmware == null) Triple(102, NOT_FOUND, JsonObject()) else Triple(102, OK, JsonObject().apply {
            add("SW", firmwareInfo())
            addProperty("US", newer(firmwareVersion, m.str("version")))
        })
        104 -> {
            oemInfo[m.str("deviceId")] = m.str("info")
            Triple(GENERAL, OK, JsonObject())
        }
        103, 105, 106, 108 -> Triple(GENERAL, OK, JsonObject())
        else -> Triple(code, NOT_FOUND, JsonObject())
    }

    private fun firmwareInfo() = JsonObject().apply {
        val bytes = firmware?.readBytes() ?: ByteArray(0)
        addProperty("chk", if (firmware == null) "" else
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) })
        addProperty("description", "")
        addProperty("publishedAt", (firmware?.lastModified() ?: 0L) / 1000)
        addProperty("version", firmwareVersion)
        addProperty("size", bytes.size.toString())
        addProperty("title", firmware?.name ?: "")
        addProperty("url", if (firmware == null) "" else "/files/" + firmware.name)
    }

    private fun newer(a: String, b: String): Boolean {
        val x = a.substringBefore(' ').split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.substringBefore(' ').split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }

    private fun crypt(mode: Int, input: ByteArray): ByteArray =
        Cipher.getInstance("AES/CBC/PKCS5Padding").run {
            init(mode, keySpec, ivSpec)
            doFinal(input)
        }

    private fun JsonObject.str(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asString ?: ""

    private fun reply(ex: HttpExchange, status: Int, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", "text/plain")
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.write(body)
    }

    private companion object {
        const val OK = 100
        const val NOT_FOUND = 102
        const val GENERAL = 107
    }
}
