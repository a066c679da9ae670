// Stand-in for an NTRIP caster (not a real caster): serves its mount points and streams RTCM 3 station messages of its base position, on this machine.
package net.ralnetra.standin.caster

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Base64
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class NtripCasterStandIn(
    private val mounts: List<String>,
    private val user: String,
    private val pass: String,
    private val base: BasePosition
) {
    data class BasePosition(val latitude: Double, val longitude: Double, val height: Double)

    private var server: ServerSocket? = null
    private val sockets = Collections.synchronizedSet(HashSet<Socket>())
    private val streamed = AtomicInteger()
    private val sent = AtomicLong()

    val clients get() = streamed.get()
    val bytesSent get() = sent.get()
    @Volatile
    var lastGga: String? = null
        private set

    fun start(port: Int = 0): Int {
        // It listens only on the loopback address, so unlike a real NTRIP caster only this machine
        // can connect.
        val s = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
        server = s
        acceptor = thread(isDaemon = true, name = "ntrip-caster-standin") {
            while (true) {
                val c = try { s.accept() } catch (e: IOException) { break }
                sockets += c
                thread(isDaemon = true) { serve(c) }
            }
        }
        return s.localPort
    }

    private var acceptor: Thread? = null

    fun stop() {
        server?.close()
        // The port is free only once the thread blocked in accept has left it.
        acceptor?.join(2000)
        synchronized(sockets) { sockets.forEach { it.close() } }
    }

    private fun serve(c: Socket) {
        try {
            c.soTimeout = 15000
            val input = c.getInputStream()
            val head = readHead(input) ?: return
            val lines = head.lines()
            val mount = lines[0].split(" ").getOrNull(1)?.removePrefix("/") ?: return
            val headers = lines.drop(1).filter { ':' in it }
                .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
            val out = c.getOutputStream()
            when {
                mount.isEmpty() -> out.write(sourceTable())
                mount !in mounts -> out.write("HTTP/1.0 404 Not Found\r\n\r\n".toByteArray())
                !authorized(headers["authorization"]) ->
                    out.write("HTTP/1.0 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"/$mount\"\r\n\r\n".toByteArray())
                else -> stream(c, input, out, mounts.indexOf(mount), headers["ntrip-gga"])
            }
            out.flush()
        } catch (e: IOException) {
        } finally {
            c.close()
            sockets -= c
        }
    }

    private fun readHead(input: InputStream): String? {
        val sb = StringBuilder()
        while (sb.length < 8192 && !sb.endsWith("\r\n\r\n") && !sb.endsWith("\n\n")) {
            val b = input.read()
            if (b < 0) return null
            sb.append(b.toChar())
        }
        return sb.toString().trim()
    }

    private fun authorized(header: String?): Boolean = try {
        header != null && header.startsWith("Basic ") &&
                String(Base64.getMimeDecoder().decode(header.substring(6))) == "$user:$pass"
    } catch (e: IllegalArgumentException) {
        false
    }

    private fun sourceTable(): ByteArray {
        val bitrate = rtcm1005(0).size * 8
        val body = mounts.joinToString("") {
            String.format(
                Locale.ROOT, "STR;%s;%s;RTCM 3.2;1005(1);0;GPS;StandIn;;%.4f;%.4f;1;0;NtripCasterStandIn;none;B;N;%d;\r\n",
                it, it, base.latitude, base.longitude, bitrate
            )
        } + "ENDSOURCETABLE\r\n"
        return ("SOURCETABLE 200 OK\r\nServer: NtripCasterStandIn/1.0\r\nContent-Type: text/plain\r\n" +
                "Content-Length: ${body.length}\r\n\r\n$body").toByteArray(Charsets.ISO_8859_1)
    }

    private fun stream(c: Socket, input: InputStream, out: OutputStream, station: Int, ggaHeader: String?) {
        out.write("ICY 200 OK\r\n\r\n".toByteArray())
        out.flush()
        streamed.incrementAndGet()
        c.soTimeout = 0
        val gga = AtomicBoolean(ggaHeader != null)
        if (ggaHeader != null) lastGga = ggaHeader
        thread(isDaemon = true) {
            try {
                val line = StringBuilder()
                while (true) {
                    val b = input.read()
                    if (b < 0) break
                    if (b != '\n'.code) {
                        if (line.length < 1024) line.append(b.toChar())
                    } else {
                        GGA.find(line)?.let { lastGga = it.value.trim(); gga.set(true) }
                        line.setLength(0)
                    }
                }
            } catch (e: IOException) {
            }
            c.close()
        }
        val frame = rtcm1005(station)
        var next = 0L
        while (!c.isClosed) {
            if (gga.get() && System.currentTimeMillis() >= next) {
                out.write(frame)
                out.flush()
                sent.addAndGet(frame.size.toLong())
                next = System.currentTimeMillis() + 1000
            }
            Thread.sleep(100)
        }
    }

    private fun rtcm1005(station: Int): ByteArray {
        val a = 6378137.0
        val f = 1 / 298.257223563
        val e2 = f * (2 - f)
        val lat = Math.toRadians(base.latitude)
        val lon = Math.toRadians(base.longitude)
        val n = a / sqrt(1 - e2 * sin(lat) * sin(lat))
        val x = (n + base.height) * cos(lat) * cos(lon)
        val y = (n + base.height) * cos(lat) * sin(lon)
        val z = (n * (1 - e2) + base.height) * sin(lat)
        val p = ByteArray(19)
        var pos = 0
        fun put(v: Long, bits: Int) {
            for (i in bits - 1 downTo 0) {
                if ((v shr i) and 1L == 1L) p[pos / 8] = (p[pos / 8].toInt() or (0x80 ushr (pos % 8))).toByte()
                pos++
            }
        }
        put(1005, 12)
        put(station.toLong(), 12)
        put(0, 6)
        put(0b1000, 4)
        put(Math.round(x * 10000), 38)
        put(0, 2)
        put(Math.round(y * 10000), 38)
        put(0, 2)
        put(Math.round(z * 10000), 38)
        val frame = ByteArray(p.size + 6)
        frame[0] = 0xD3.toByte()
        frame[1] = (p.size shr 8).toByte()
        frame[2] = p.size.toByte()
        p.copyInto(frame, 3)
        var crc = 0
        for (i in 0 until p.size + 3) {
            crc = crc xor ((frame[i].toInt() and 0xFF) shl 16)
            repeat(8) {
                crc = crc shl 1
                if (crc and 0x1000000 != 0) crc = crc xor 0x1864CFB
            }
        }
        frame[p.size + 3] = (crc shr 16).toByte()
        frame[p.size + 4] = (crc shr 8).toByte()
        frame[p.size + 5] = crc.toByte()
        return frame
    }

    private companion object {
        val GGA = Regex("[$]G[A-Z]GGA,[^\r]*")
    }
}
