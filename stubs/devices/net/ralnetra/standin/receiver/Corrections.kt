// Stand-in for the GNSS receiver over Bluetooth SPP: not a real device; its RTCM intake and its internal-modem NTRIP client.
package net.ralnetra.standin.receiver

import java.io.BufferedInputStream
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Rtcm appends incoming bytes, skips to each 0xD3 byte, and takes a frame once its length and
 * three checksum bytes have arrived and crc24 agrees, keeping the unfinished tail for the next
 * feed; it counts message types and, from types 1005 and 1006, keeps the station number and a base
 * position that lla turns into degrees and height. Modem parses a fixed-layout request, then on a
 * daemon thread fetches a source table when the mount is empty or streams into the receiver's
 * Rtcm, reporting events, the table and the byte count through Receiver.send; close bumps gen so
 * older threads stop without reporting.
 */
class Rtcm {
    @Volatile var bytes = 0L
    @Volatile var messages = 0
    val types: MutableMap<Int, Int> = Collections.synchronizedMap(sortedMapOf())
    @Volatile var base: DoubleArray? = null
    @Volatile var station = 0
    @Volatile var last = 0L
    @Volatile var first = 0L
    private var buf = ByteArray(0)

    @Synchronized
    fun feed(b: ByteArray) {
        val now = System.currentTimeMillis()
        if (now - last > 5000) first = now
        bytes += b.size
        buf += b
        var i = 0
        while (true) {
            while (i < buf.size && buf[i] != 0xD3.toByte()) i++
            if (buf.size - i < 6) break
            val len = ((buf[i + 1].toInt() and 3) shl 8) or (buf[i + 2].toInt() and 0xff)
            if (buf.size - i < len + 6) break
            val crc = (0..2).fold(0) { c, k -> (c shl 8) or (buf[i + len + 3 + k].toInt() and 0xff) }
            if (len > 1 && crc24(i, len + 3) == crc) {
                message(buf.copyOfRange(i + 3, i + 3 + len))
                last = now
                i += len + 6
            } else i++
        }
        buf = buf.copyOfRange(i, buf.size)
    }

    private fun crc24(off: Int, n: Int): Int {
        var c = 0
        for (k in off until off + n) {
            c = c xor ((buf[k].toInt() and 0xff) shl 16)
            repeat(8) { c = c shl 1; if (c and 0x1000000 != 0) c = c xor 0x1864CFB }
        }
        return c and 0xFFFFFF
    }

    private fun bits(m: ByteArray, pos: Int, len: Int, signed: Boolean = false): Long {
        var v = 0L
        for (k in pos until pos + len) v = (v shl 1) or ((m[k / 8].toLong() shr (7 - k % 8)) and 1)
        return if (signed && (v shr (len - 1)) and 1L == 1L) v - (1L shl len) else v
    }

    private fun message(m: ByteArray) {
        val type = bits(m, 0, 12).toInt()
        messages++
        types[type] = (types[type] ?: 0) + 1
        if ((type == 1005 || type == 1006) && m.size >= 19) {
            station = bits(m, 12, 12).toInt()
            base = lla(bits(m, 34, 38, true) * 1e-4, bits(m, 74, 38, true) * 1e-4, bits(m, 114, 38, true) * 1e-4)
        }
    }

    private fun lla(x: Double, y: Double, z: Double): DoubleArray {
        val a = 6378137.0; val f = 1 / 298.257223563; val b = a * (1 - f); val e2 = f * (2 - f); val ep2 = e2 / (1 - e2)
        val p = hypot(x, y); val th = atan2(z * a, p * b)
        val lat = atan2(z + ep2 * b * sin(th) * sin(th) * sin(th), p - e2 * a * cos(th) * cos(th) * cos(th))
        val n = a / sqrt(1 - e2 * sin(lat) * sin(lat))
        return doubleArrayOf(Math.toDegrees(lat), Math.toDegrees(atan2(y, x)), p / cos(lat) - n)
    }
}

class Modem(private val r: Receiver) {
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())
    @Volatile var bytes = 0L
    @Volatile private var gen = 0
    @Volatile private var socket: Socket? = null

    fun request(d: ByteArray) {
        close(false)
        if (d.size < 200) { requests += "disconnect"; event("disconnected"); return }
        val ip = text(d, 0, 16)
        val port = ByteBuffer.wrap(d, 16, 4).order(ByteOrder.LITTLE_ENDIAN).int
        val mount = text(d, 20, 60)
        val auth = text(d, 80, 120).filterNot { it.isWhitespace() }
        requests += "$ip:$port/$mount"
        if (!r.modemOn || !r.simInserted) { event("error-send"); return }
        val g = gen
        Thread({ if (mount.isEmpty()) table(g, ip, port) else stream(g, ip, port, mount, auth) }, "receiver-modem").apply { isDaemon = true; start() }
    }

    fun close(report: Boolean) {
        gen++
        try { socket?.close() } catch (e: Exception) {}
        if (report && socket != null) event("disconnected")
        socket = null
    }

    private fun text(d: ByteArray, from: Int, n: Int) = String(d, from, n).substringBefore('\u0000')

    private fun event(e: String) = r.send(17, e.toByteArray())

    private fun open(g: Int, ip: String, port: Int, req: String): InputStream? = try {
        val s = Socket().also { socket = it }
        s.connect(InetSocketAddress(ip, port), 5000)
        s.soTimeout = 1000
        s.getOutputStream().write(req.toByteArray())
        BufferedInputStream(s.getInputStream())
    } catch (e: Exception) {
        if (g == gen) event("error-connect")
        null
    }

    private fun table(g: Int, ip: String, port: Int) {
        val inp = open(g, ip, port, "GET / HTTP/1.1\r\nUser-Agent: NTRIP receiver stand-in\r\nAccept: */*\r\nConnection: close\r\n\r\n") ?: return
        val t = StringBuilder()
        val until = System.currentTimeMillis() + 10000
        try {
            val b = ByteArray(4096)
            while (g == gen && System.currentTimeMillis() < until && !t.contains("ENDSOURCETABLE")) {
                val n = try { inp.read(b) } catch (e: SocketTimeoutException) { 0 }
                if (n < 0) break
                t.append(String(b, 0, n, Charsets.ISO_8859_1))
            }
        } catch (e: Exception) {}
        if (g != gen) return
        socket?.close()
        if (t.isEmpty()) event("error-read") else r.send(16, t.toString().toByteArray(Charsets.ISO_8859_1).take(65000).toByteArray())
    }

    private fun line(inp: InputStream): String {
        val s = StringBuilder()
        while (true) {
            val c = inp.read()
            if (c < 0 || c == '\n'.code) return s.toString().trimEnd('\r')
            s.append(c.toChar())
        }
    }

    private fun stream(g: Int, ip: String, port: Int, mount: String, auth: String) {
        event("start-connect")
        val inp = open(g, ip, port, "GET /$mount HTTP/1.0\r\nUser-Agent: NTRIP receiver stand-in\r\nAccept: */*\r\n" +
            (if (auth.isNotEmpty()) "Authorization: Basic $auth\r\n" else "") + "Connection: close\r\n\r\n") ?: return
        try {
            val status = line(inp)
            if (!status.contains("200")) {
                if (g == gen) { event("error-res $status"); close(false) }
                return
            }
            if (status.startsWith("HTTP")) while (line(inp).isNotEmpty()) Unit
            else { inp.mark(2); if (inp.read() != '\r'.code || inp.read() != '\n'.code) inp.reset() }
            val os = socket!!.getOutputStream()
            os.write(r.gga.toByteArray())
            val b = ByteArray(2048)
            var sent = System.currentTimeMillis()
            var told = 0L
            while (g == gen) {
                val n = try { inp.read(b) } catch (e: SocketTimeoutException) { 0 }
                if (n < 0) break
                if (n > 0) {
                    bytes += n
                    r.rtcm.feed(b.copyOf(n))
                }
                val now = System.currentTimeMillis()
                if (bytes > 0 && now - told >= 1000) {
                    told = now
                    r.send(19, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.toInt()).array())
                }
                if (now - sent >= 5000 && r.gga.isNotEmpty()) { sent = now; os.write(r.gga.toByteArray()) }
            }
        } catch (e: Exception) {}
        if (g == gen) close(true)
    }
}
