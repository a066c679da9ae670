// Stand-in for the GNSS receiver over Bluetooth SPP: not a real device; its state, stream and replies. Settings (defaults):
// address, name, bonded (true), lat/lon/height (35.7/51.4/1250), jitter (0.01 m), geoid, rate (1 Hz), rtk (auto|no|aut|dif|flt|fix),
// mode (rover|base), baseLat/baseLon/baseH/baseId/baseName, serial, part (41200230), production, firmware (5.3.1), build, temperature,
// voltage, battery, current, l1/l2/l5, freeMB, freeSdMB (-1: no card), oemSerial/oemVersion/oemCore/oemOptions, sats, cutoff,
// signals, licenceDate, modem, sim, rssi, network, files/sdFiles (name:bytes,...), antenna, antennaHeight, radioTx/radioRx, heading,
// tiltCalibrated (false: the tilt reports invalid values until it is calibrated).
package net.ralnetra.standin.receiver

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.util.Collections
import java.util.Locale
import java.util.Properties
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.math.tan
import org.json.JSONArray
import org.json.JSONObject

class Receiver(private val p: Properties) {
    private fun str(k: String, d: String): String = p.getProperty(k, d)
    private fun num(k: String, d: Double) = str(k, d.toString()).toDouble()
    private fun flag(k: String, d: Boolean) = str(k, d.toString()).toBoolean()

    val address = str("address", "00:1A:7D:DA:71:13")
    val serial = str("serial", "R4A0012345")
    val name = str("name", "IRO $serial")
    val bonded = flag("bonded", true)
    val partNumber = str("part", "41200230")
    val periodMs = (1000 / num("rate", 1.0)).toLong()
    val hasTilt = partNumber.getOrNull(2) != '0'
    val hasRadio = partNumber.getOrNull(1) != '0'
    val hasModem = flag("modem", true)
    val simInserted = flag("sim", true)
    var firmware = str("firmware", "5.3.1")
    var navMode = str("rtk", "auto")
    var jitter = num("jitter", 0.01)
    @Volatile var lat = num("lat", 35.7)
    @Volatile var lon = num("lon", 51.4)
    @Volatile var height = num("height", 1250.0)

    val out = ConcurrentLinkedQueue<ByteArray>()
    val requests: MutableList<Pair<Int, ByteArray>> = Collections.synchronizedList(ArrayList())
    val rtcm = Rtcm()
    val modem = Modem(this)
    @Volatile var connected = false
    var connections = 0
    @Volatile var drop = false
    @Volatile var off = false
    val resets = ArrayList<Int>()
    var rtkResets = 0
    private var rtkSince = 0L

    var rover = true; var link = 0; var baseLink = 0; var rtcmCode = 51; var baseId = 1; var baseName = ""
    var baseLat = 0.0; var baseLon = 0.0; var baseH = 0.0; var baseAntH = 0.0
    var radioOn = true; var fec = false; var protocol = 0; var repeat = false; var spacing = 2
    var txFreq = ""; var rxFreq = ""
    var cutoff = 10; var gal = true; var glo = true; var bds = true
    var advInfo = ByteArray(404)
    var logType = 0; var logStop = false; var logSplit = 60; var logThreshold = 100; var logRate = 1f; var logSd = false
    var serialOn = true; var baud = 115200
    val nmeaRates = linkedMapOf<String, String>()
    var antName = ""; var antHeight = ""
    var tiltMode = false; var tiltCalibrated = false; var tiltHeight = 0f; var tiltSaved = 0f; var tiltProgress = -1
    var modemOn = hasModem
    var geoStream = false

    var logActive = false; var logName = ""; var logIndex = 0L; var logAntH = 0f; var logEpochs = 0
    var logStopAt: DoubleArray? = null
    class LogFile(val name: String, var size: Long, val sd: Boolean)
    val files = ArrayList<LogFile>()
    var activeFile: LogFile? = null
    val licenceFiles = ArrayList<ByteArray>()
    val optionKeys = ArrayList<ByteArray>()

    var updateSize = 0; var updateSha = ""; val updateData = ByteArrayOutputStream()
    var updateVerified = false; var updatesApplied = 0

    private var epoch = 0
    @Volatile var gga = ""
    @Volatile var position = doubleArrayOf(lat, lon, height)

    init {
        defaults(true)
        for ((k, sd) in listOf("files" to false, "sdFiles" to true))
            str(k, if (sd) "" else "${serial}_20240301.raw:1048576,${serial}_20240302.raw:2097152").split(',')
                .filter { ':' in it }.forEach { files += LogFile(it.substringBefore(':'), it.substringAfter(':').toLong(), sd) }
    }

    fun defaults(hard: Boolean) {
        cutoff = num("cutoff", 10.0).toInt(); gal = true; glo = true; bds = true
        logType = 0; logStop = false; logSplit = 60; logThreshold = 100; logRate = 1f; logSd = false; activeFile = null
        serialOn = true; baud = 115200
        for (m in listOf("gpgga", "gpzda", "gprmc", "gpgst")) nmeaRates[m] = if (m == "gpgga") "1.0" else "0.0"
        if (!hard) return
        rover = str("mode", "rover") != "base"; link = 0; baseLink = 0; rtcmCode = 51
        baseId = num("baseId", 1.0).toInt(); baseName = str("baseName", "BASE1")
        baseLat = num("baseLat", lat + 0.01); baseLon = num("baseLon", lon); baseH = num("baseH", height); baseAntH = 0.0
        radioOn = true; fec = false; protocol = 0; repeat = false; spacing = 2
        txFreq = str("radioTx", "435.125"); rxFreq = str("radioRx", "435.125")
        antName = str("antenna", "R4ANT"); antHeight = str("antennaHeight", "0.1")
        tiltMode = false; tiltCalibrated = flag("tiltCalibrated", false); tiltHeight = 2f; tiltSaved = 2f
        val sig = str("signals", "L1CA,L2C,L5,G1,G2,B1,B2,B3,E1,E5a,E5b").toByteArray()
        advInfo = le(404).put(0x53).put(0).putShort(60).put("RTK".toByteArray().copyOf(128))
            .put(sig.copyOf(128)).put("1545.9850".toByteArray().copyOf(128)).put("RTK".toByteArray().copyOf(16)).array()
    }

    fun moveTo(lat: Double, lon: Double, height: Double = this.height) {
        this.lat = lat; this.lon = lon; this.height = height
    }

    fun moveBy(north: Double, east: Double, up: Double = 0.0) =
        moveTo(lat + north / M_LAT, lon + east / (M_LAT * cos(Math.toRadians(lat))), height + up)

    fun powerOn() { off = false }

    fun dropLink() { drop = true }

    fun sent(type: Int): List<ByteArray> = synchronized(requests) { requests.filter { it.first == type }.map { it.second } }

    internal fun linkUp() { out.clear(); drop = false; connected = true; connections++ }
    internal fun linkDown() { connected = false; geoStream = false }

    fun send(type: Int, data: ByteArray) { out.add(ReceiverStandIn.frame(type, data)) }

    private fun le(n: Int) = ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN)
    private fun be(d: ByteArray) = ByteBuffer.wrap(d).order(ByteOrder.BIG_ENDIAN)
    private fun cstr(d: ByteArray, from: Int, max: Int): String {
        var e = from
        while (e < minOf(d.size, from + max) && d[e] != 0.toByte()) e++
        return String(d, from, e - from)
    }

    private fun fixed(s: String, n: Int) = s.toByteArray().copyOf(n - 1).copyOf(n)

    fun handle(type: Int, d: ByteArray) {
        when (type) {
            4 -> { rtcm.feed(d); return }
            23 -> { updateChunk(d); return }
        }
        requests.add(type to d)
        if (d.isEmpty()) return
        when (type) {
            2 -> command(d)
            5 -> tilt(d)
            6 -> radio(d)
            7 -> logging(d)
            8 -> operation(d)
            10 -> {
                if (d[0].toInt() == 1) licenceFiles += d.copyOfRange(1, d.size)
                send(10, le(8).put(0).put((if (d[0].toInt() == 1) 2 else 0).toByte()).putShort(0)
                    .putInt(str("licenceDate", "20240101").toInt()).array())
            }
            11 -> { resets += d[0].toInt(); if (d[0] > 0) defaults(d[0].toInt() == 2); drop = true }
            12 -> send(12, devStat())
            13 -> files(d)
            15 -> { off = true; drop = true }
            18 -> modem.request(d)
            21 -> { modemOn = !modemOn; if (!modemOn) modem.close(true) }
            22 -> updateStart(d)
            24 -> {
                if (updateVerified) updatesApplied++
                send(25, le(8).putInt(updateData.size()).putInt(if (updateVerified) 2 else -1).array())
            }
            26 -> serialPort(d)
            27 -> tiltMode = d[0].toInt() == 1
            28 -> send(0, byteArrayOf(0x52) + atlas().toByteArray() + 0)
            30 -> { if (d.size == 404 && d[0].toInt() == 0x53) advInfo = d.copyOf(); send(0, advInfo) }
            31 -> send(0, advInfo)
            32 -> { rtkResets++; rtkSince = System.currentTimeMillis(); send(0, byteArrayOf(0x51, 0)) }
            33 -> geoStream = d[0].toInt() == 1
        }
    }

    private fun json(type: String, req: String, ok: Boolean = true, msg: String? = null, fill: JSONObject.() -> Unit = {}) =
        send(2, JSONObject().put("res", if (ok) "success" else "failed").put("type", type).put("req", req)
            .apply { if (msg != null) put("msg", msg); fill() }.toString().toByteArray())

    private fun status(data: JSONObject) = json("status", "get") { put("data", data) }

    private fun command(d: ByteArray) {
        val c = String(d, Charsets.ISO_8859_1).trim()
        val w = c.split(Regex("\\s+"))
        val what = w.getOrElse(2) { "" }
        when {
            c.startsWith("set option_key") -> {
                optionKeys += d.copyOfRange(minOf(15, d.size), d.size)
                json("status", "set", false, "invalid option key")
            }
            c == "get version" -> json("version", "get") {
                put("version", JSONObject().put("vray", "$firmware ${str("build", "2024-02-11")}").put("serial", serial)
                    .put("part", partNumber))
            }
            c == "get files root" -> json("files", "get") {
                put("files", JSONArray().apply {
                    files.forEach { f -> put(JSONObject().put("name", f.name).put("size", "${f.size / 1024} KB").apply { if (f.sd) put("sdcard", 1) }) }
                })
                put("active", activeFile?.name ?: "")
            }
            w[0] == "get" && w.getOrNull(1) == "status" -> when (what) {
                "antenna" -> status(JSONObject().put("name", antName).put("mth", "center").put("height", antHeight))
                "cutoff" -> status(JSONObject().put("cutoff", "$cutoff"))
                "sv_sat" -> status(JSONObject().put("GPS", "enable").put("GAL", en(gal)).put("GLO", en(glo)).put("BDS", en(bds)))
                "oem_options" -> status(JSONObject().put("oem-options", str("oemOptions", "ATLAS-H30,LBAND,01/01/2024,RTK")))
                "output" -> status(JSONObject().apply { nmeaRates.forEach { (k, v) -> put(k, v) } }
                    .put("baud", "$baud").put("enabled", if (serialOn) 1 else 0))
                else -> json("status", "get", false, "unknown status")
            }
            w[0] == "set" && w.getOrNull(1) == "status" -> {
                val ok = when (what) {
                    "cutoff" -> w.getOrNull(3)?.toIntOrNull()?.takeIf { it in 0..90 }?.also { cutoff = it } != null
                    "sv_sat" -> (w.size == 7).also { if (it) { gal = w[4] == "en"; glo = w[5] == "en"; bds = w[6] == "en" } }
                    "antenna" -> (w.size >= 6).also { if (it) { antName = w[4]; antHeight = w[5] } }
                    "baseinfo" -> (w.getOrNull(3) == "here").also {
                        if (it) { baseLat = position[0]; baseLon = position[1]; baseH = position[2] }
                    }
                    else -> false
                }
                json("status", "set", ok)
            }
            else -> json("status", w[0], false, "unknown command")
        }
    }

    private fun en(b: Boolean) = if (b) "enable" else "disable"

    private fun tilt(d: ByteArray) {
        if (!hasTilt) { send(5, byteArrayOf(0x12, 1, 1)); return }
        when (d[0].toInt()) {
            1 -> { send(5, tiltStatus(0)); return }
            2 -> tiltProgress = 0
            3 -> if (d.size >= 5) tiltHeight = ByteBuffer.wrap(d, 1, 4).order(ByteOrder.LITTLE_ENDIAN).float
            0 -> tiltSaved = tiltHeight
        }
        send(5, byteArrayOf(0x12, 0, 0))
    }

    // Calibration progress in the status (0 idle, 1..99 running, 100 done), pushed once an epoch while it runs.
    private fun tiltStatus(progress: Int) = le(12).put(0x11).put(if (tiltCalibrated) 0 else 1).put((if (tiltCalibrated) 2 else 0).toByte())
        .put(progress.toByte()).putFloat(tiltHeight).putInt(0).array()

    private fun radioConfig() = le(27).put(1).put(if (fec) 1 else 0).put(protocol.toByte()).put(if (repeat) 1 else 0)
        .put(spacing.toByte()).put(txFreq.toByteArray().copyOf(11)).put(rxFreq.toByteArray().copyOf(11)).array()

    private fun radio(d: ByteArray) {
        val v = d.getOrElse(1) { 0 }.toInt()
        when (d[0].toInt()) {
            0x01 -> {}
            0x02 -> {
                val st = when {
                    !hasRadio -> 8
                    !radioOn -> 4
                    !rover && baseLink == 0 -> 1
                    rover && link == 1 -> if (repeat) 3 else 2
                    else -> 0
                }
                send(6, byteArrayOf(2, st.toByte())); return
            }
            0x18 -> { radioOn = v == 1; send(6, byteArrayOf(3, if (radioOn) 1 else 0)); return }
            0x03 -> { send(6, byteArrayOf(3, if (radioOn) 1 else 0)); return }
            0x14 -> repeat = v == 1
            0x15 -> fec = v == 1
            0x16 -> if (v in 0..5) protocol = v
            0x17 -> if (d.size > 3) {
                spacing = v; txFreq = cstr(d, 2, 11); rxFreq = cstr(d, 3 + txFreq.length, 11)
            }
            0x1E -> if (d.size == 27) {
                fec = d[1].toInt() == 1; protocol = d[2].toInt(); repeat = d[3].toInt() == 1; spacing = d[4].toInt()
                txFreq = cstr(d, 5, 11); rxFreq = cstr(d, 16, 11)
            }
            0x32 -> { fec = false; protocol = 0; repeat = false; spacing = 2; txFreq = str("radioTx", "435.125"); rxFreq = str("radioRx", "435.125") }
            else -> return
        }
        send(6, radioConfig())
    }

    private fun logConfig() = le(14).put(0).put(logType.toByte()).put(if (logStop) 1 else 0).putShort(logSplit.toShort())
        .putInt(logThreshold).putFloat(logRate).put(if (logSd) 1 else 0).array()

    private fun logging(d: ByteArray) {
        val b = be(d)
        when (d[0].toInt()) {
            0 -> send(7, logConfig())
            1 -> {
                if (d.size < 13) { send(7, byteArrayOf(1, 1)); return }
                b.get(); val rate = b.float; val type = b.get().toInt(); val split = b.short.toInt(); val thr = b.int
                val code = when { !(rate >= 0.2f) -> 2; type !in 0..2 -> 3; thr < 1 -> 1; else -> 0 }
                if (code == 0) {
                    logRate = rate; logType = type; logSplit = split; logThreshold = thr
                    logStop = b.get().toInt() == 1; logSd = d.size > 13 && d[13].toInt() == 1
                    activeFile = if (logType == 0) null else activeFile ?: LogFile(
                        "${serial}_${Instant.now().atZone(ZoneOffset.UTC).run { fmt("%04d%02d%02d_%02d%02d%02d", year, monthValue, dayOfMonth, hour, minute, second) }}.raw",
                        0, logSd && str("freeSdMB", "-1").toInt() >= 0).also { files += it }
                }
                send(7, byteArrayOf(1, code.toByte()))
            }
            2 -> send(7, le(65).put(2).put(if (logActive) 1 else 0).put(0).putShort(0).putInt(logEpochs).putFloat(logAntH)
                .putInt(0).putLong(logIndex).putDouble(0.0).put(fixed(logName, 32)).array())
            3 -> {
                val code = when { d.size < 14 -> 1; logType == 0 -> 6; logActive -> 8; else -> 0 }
                if (code == 0) {
                    b.get(); logAntH = b.float; logIndex = b.long; logName = cstr(d, 13, 32)
                    logActive = true; logEpochs = 0
                }
                send(7, byteArrayOf(3, code.toByte()))
            }
            4 -> {
                val code = if (logActive) 0 else 4
                if (logActive && d.size >= 25) { b.get(); logStopAt = doubleArrayOf(b.double, b.double, b.double) }
                logActive = false; logEpochs = 0
                send(7, byteArrayOf(4, code.toByte()))
            }
            5 -> activeFile = null
        }
    }

    private fun operation(d: ByteArray) {
        if (d[0].toInt() == 0) {
            send(8, le(64).put(0).put(if (rover) 1 else 0).put(link.toByte()).put(rtcmCode.toByte()).put(baseLink.toByte())
                .put(0).putShort(0).putInt(baseId).putInt(0).putDouble(baseLat).putDouble(baseLon).putDouble(baseH)
                .putDouble(baseAntH).put(fixed(baseName, 16)).array())
            return
        }
        val b = be(d)
        val code = if (d.size < 42) 2 else {
            b.get(); val mode = b.get().toInt(); val lk = b.get().toInt(); val bl = b.get().toInt(); val rt = b.get().toInt()
            val id = b.int; val la = b.double; val lo = b.double; val h = b.double; val ah = b.double
            val nm = cstr(d, 41, 24)
            when {
                mode !in 0..1 || rt !in listOf(0, 2, 3, 19, 35, 51) || la !in -90.0..90.0 || lo !in -180.0..180.0 -> 3
                nm.length > 15 || (mode == 0 && nm.isEmpty()) -> 4
                id !in 0..4095 -> 5
                else -> {
                    rover = mode == 1; link = lk; baseLink = bl; rtcmCode = rt; baseId = id
                    baseLat = la; baseLon = lo; baseH = h; baseAntH = ah; baseName = nm
                    0
                }
            }
        }
        send(8, byteArrayOf(2, code.toByte()))
    }

    private fun devStat() = le(136).put(1).put(0).putShort(136).putFloat(num("current", 0.45).toFloat())
        .putFloat(num("temperature", 38.5).toFloat()).putFloat(num("voltage", 7.9).toFloat())
        .putFloat(num("battery", 86.0).toFloat()).putFloat(num("l1", 63.5).toFloat()).putFloat(num("l2", 61.2).toFloat())
        .putFloat(num("l5", 60.0).toFloat()).put(fixed(serial, 32)).put(fixed(partNumber, 32))
        .put(fixed(str("production", "2023-05-10"), 32)).putInt(num("freeMB", 2048.0).toInt())
        .putInt(num("freeSdMB", -1.0).toInt()).array()

    private fun files(d: ByteArray) {
        val sd = d.getOrElse(1) { 1 }.toInt() == 2
        val names = cstr(d, 2, d.size).split(' ').filter { it.isNotEmpty() }
        val chosen = names.mapNotNull { n -> files.firstOrNull { it.name == n && it.sd == sd } }
        val code = when {
            chosen.size != names.size || names.isEmpty() -> 5
            d[0].toInt() == 1 && activeFile in chosen -> 8
            d[0].toInt() == 2 && str("freeSdMB", "-1").toInt() < 0 -> 6
            else -> 0
        }
        if (code == 0) {
            if (d[0].toInt() == 1) files.removeAll(chosen.toSet())
            else chosen.filter { c -> files.none { it.name == c.name && it.sd != sd } }.forEach { files += LogFile(it.name, it.size, !sd) }
        }
        send(14, le(8).put(13).put(d[0]).putShort(8).putInt(code).array())
    }

    private fun serialPort(d: ByteArray) {
        if (d.size < 6) return
        serialOn = d[0].toInt() == 1
        baud = ByteBuffer.wrap(d, 1, 4).order(ByteOrder.LITTLE_ENDIAN).int
        cstr(d, 5, d.size).split(':').map { it.split(',') }.filter { it.size == 2 }.forEach { nmeaRates[it[0]] = it[1] }
    }

    private fun updateStart(d: ByteArray) {
        updateSize = if (d.size >= 4) ByteBuffer.wrap(d, 0, 4).order(ByteOrder.LITTLE_ENDIAN).int else 0
        updateSha = cstr(d, 4, d.size)
        updateData.reset(); updateVerified = false
        val full = updateSize.toLong() > num("freeMB", 2048.0).toLong() * 1048576
        // The prepare is answered only when it is refused (the app takes a RECEIVE before its first chunk as an error).
        if (full) send(25, le(8).putInt(0).putInt(-2).array())
    }

    private fun updateChunk(d: ByteArray) {
        updateData.write(d)
        var state = 0
        if (updateData.size() >= updateSize) {
            val sha = MessageDigest.getInstance("SHA-256").digest(updateData.toByteArray()).joinToString("") { fmt("%02x", it) }
            updateVerified = updateData.size() == updateSize && sha.equals(updateSha, true)
            state = if (updateVerified) 1 else -1
        }
        send(25, le(8).putInt(updateData.size()).putInt(state).array())
    }

    fun nav(now: Long): String = when {
        navMode != "auto" -> navMode
        !rover || now - rtcm.last > 5000 -> "aut"
        rtcm.base == null -> "dif"
        now - maxOf(rtkSince, rtcm.first) < 3000 -> "flt"
        else -> "fix"
    }

    private val systems = mapOf("GPS" to 0, "SBAS" to 1, "GLONASS" to 2, "GALILEO" to 3, "QZSS" to 4, "BEIDOU" to 5)

    fun satellites(now: Long): List<IntArray> = str("sats", "GPS:10,GLONASS:7,GALILEO:8,BEIDOU:9,SBAS:2,QZSS:1").split(',')
        .mapNotNull { e -> systems[e.substringBefore(':')]?.let { it to e.substringAfter(':').toInt() } }
        .filter { (s, _) -> when (s) { 2 -> glo; 3 -> gal; 5 -> bds; else -> true } }
        .flatMap { (s, n) ->
            (1..n).map { i ->
                val prn = if (s == 1) 119 + i else if (s == 4) 192 + i else i
                val el = 2 + (prn * 37 + s * 53) % 86 + (2 * sin(now / 95492.0 + prn)).toInt()
                intArrayOf(s, prn, el.coerceIn(0, 90), ((prn * 71 + s * 29 + now / 20000) % 360).toInt())
            }
        }.filter { it[2] >= cutoff }

    private fun nmea(s: String) = fmt("\$%s*%02X\r\n", s, s.fold(0) { a, c -> a xor c.code })

    private fun deg(v: Double, w: Int) = fmt("%0${w}d%010.7f", v.toInt(), (v - v.toInt()) * 60)

    fun tick(now: Long): List<ByteArray> {
        epoch++
        val f = ArrayList<ByteArray>()
        fun add(t: Int, d: ByteArray) = f.add(ReceiverStandIn.frame(t, d))
        val nav = nav(now)
        val id = listOf("no", "aut", "dif", "", "flt", "", "fix").indexOf(nav).coerceAtLeast(0)
        val rtk = rover && id >= 2
        val sats = satellites(now)
        val used = sats.count { it[2] >= cutoff + 5 }
        val a = 2 * PI * (now % 30000) / 30000
        val la = lat + jitter * cos(a) / M_LAT
        val lo = lon + jitter * sin(a) / (M_LAT * cos(Math.toRadians(lat)))
        position = doubleArrayOf(la, lo, height)
        val age = if (rtk && rtcm.last > 0) ((now - rtcm.last) / 1000).toInt() else 0
        val base = if (!rover) doubleArrayOf(baseLat, baseLon, baseH) else if (rtk) rtcm.base ?: doubleArrayOf(baseLat, baseLon, baseH) else null
        val sta = if (rover && rtcm.base != null) rtcm.station else baseId
        val t = Instant.ofEpochMilli(now).atZone(ZoneOffset.UTC)
        val hms = fmt("%02d%02d%02d.%02d", t.hour, t.minute, t.second, t.nano / 10000000)
        val hdop = 0.6 + 8.0 / maxOf(used, 1)
        val q = intArrayOf(0, 1, 2, 0, 5, 0, 4)[id]
        gga = nmea(fmt("GNGGA,%s,%s,%s,%s,%s,%d,%02d,%.1f,%.3f,M,%.3f,M,%s,%s", hms, deg(Math.abs(la), 2),
            if (la >= 0) "N" else "S", deg(Math.abs(lo), 3), if (lo >= 0) "E" else "W", q, used, hdop,
            height - num("geoid", 0.0), num("geoid", 0.0), if (rtk) "$age.0" else "", if (rtk) fmt("%04d", sta) else ""))
        add(3, gga.toByteArray())
        add(3, nmea(fmt("GNZDA,%s,%02d,%02d,%04d,00,00", hms, t.dayOfMonth, t.monthValue, t.year)).toByteArray())
        add(0, le(32).put(0x40).put(0).putShort(0).putShort(0).putShort(0).putDouble(la).putDouble(lo).putDouble(height).array())
        add(0, le(20).put(0x3D).put(0).putShort(0).putFloat((hdop * 1.56).toFloat()).putFloat(hdop.toFloat())
            .putFloat((hdop * 1.2).toFloat()).putFloat((hdop * 0.7).toFloat()).array())
        val (hr, vr) = when (nav) { "fix" -> 0.008 to 0.015; "flt" -> 0.12 to 0.25; "dif" -> 0.45 to 0.9; "aut" -> 1.2 to 2.4; else -> 9.9 to 9.9 }
        add(0, le(44).put(0x3F).put(0).putShort(0).putFloat(hr.toFloat()).putFloat(vr.toFloat()).putFloat((hr / 1.414).toFloat())
            .putFloat((hr / 1.414).toFloat()).putFloat(0f).putFloat(vr.toFloat()).putFloat(hr.toFloat()).putFloat((hr * 0.8).toFloat())
            .putFloat(30f).putFloat(1f).array())
        val gps = now - 315964800000L + 18000
        add(0, le(32).put(0x42).put(0).putShort(0).putShort(0).putShort(0).putDouble((gps % 604800000) / 1000.0).put(id.toByte())
            .put(0).putShort((gps / 604800000).toShort()).putShort(sats.size.toShort()).putShort(used.toShort()).putShort(age.toShort()).array())
        // The epoch count comes while a log runs: the app takes a count of 0 as "not measuring".
        if (logActive) logEpochs++
        if (logActive) add(0, le(8).put(0x4C).put(0).putShort(0).putInt(logEpochs).array())
        add(0, le(2 + 20 * sats.size).put(0x3B).put(sats.size.toByte()).apply {
            sats.forEach {
                val snr = 28f + it[2] / 3f
                put(0).put(it[0].toByte()).put(it[1].toByte()).put(0).putShort(it[2].toShort()).putShort(it[3].toShort())
                    .putFloat(snr).putFloat(snr - 3).putFloat(if (it[0] == 2) 0f else snr - 5)
            }
        }.array())
        val dist = base?.let { hypot((la - it[0]) * M_LAT, (lo - it[1]) * M_LAT * cos(Math.toRadians(la))) / 1000 } ?: 0.0
        val groups = listOf(0, 2, 3, 5).map { s -> sats.filter { it[0] == s } }
        add(9, fmt("\$RTK,%d,%s,%s,%d,%d,%.3f(,GPS,GLO,GAL,BDS,)(,%s,)(,%s,),%.1f,%d,0", epoch, nav,
            if (rtk) "RTK" else "NONE", age, if (rtk) sta else 0, dist, groups.joinToString(",") { "${it.size}" },
            groups.joinToString(",") { g -> "${if (g.isEmpty()) 0 else g.sumOf { 28 + it[2] / 3 } / g.size}" }, if (nav == "fix") 12.5 else 1.0,
            if (nav == "fix") 1 else 5).toByteArray())
        if (base != null) {
            val nm = if (rover && rtcm.base != null) "STA$sta" else baseName
            add(0, le(56).put(0x43).put(0).putShort(0).putShort(0).putShort(0).putDouble(base[0]).putDouble(base[1]).putDouble(base[2])
                .putShort(sta.toShort()).putShort(0).putShort(0).putShort(0).put(fixed(nm, 16)).array())
            if (rover && (nav == "fix" || nav == "flt"))
                add(0, le(64).put(0x4E).put(1).putShort(sta.toShort()).putShort(0).putShort(0).putDouble(base[0]).putDouble(base[1])
                    .putDouble(base[2]).put(fixed(nm, 16)).put(fixed("RTCM3", 16)).array())
        }
        if (epoch % 5 == 1)
            add(0, byteArrayOf(0x4B, 0) + fixed(str("oemSerial", "BMHR17120034X"), 16) + fixed(str("oemVersion", "7.08.14"), 16)
                + fixed(str("oemCore", "OEM729"), 16))
        if (tiltProgress >= 0) {
            tiltProgress += 50
            if (tiltProgress >= 100) tiltCalibrated = true
            add(5, tiltStatus(tiltProgress))
            if (tiltProgress >= 100) tiltProgress = -1
        }
        if (geoStream) add(33, fmt("ATLAS,1545.9850,AT25E,2400,LOCK,0.0002,%.1f", 42.0 + sin(now / 7000.0)).toByteArray() + 0)
        if (hasModem && modemOn && epoch % 2 == 0)
            add(20, byteArrayOf(if (simInserted) 1 else 0, num("rssi", 20.0).toInt().toByte(), 0) + fixed(str("network", "LTE FDD"), 61))
        activeFile?.let { it.size += (200 / logRate).toLong() }
        return f
    }

    // The tilt solution at the antenna's position (in tilt mode): streamed five times a second, apart from the epochs, as
    // the app takes a value older than 500 ms as stale.
    fun tiltValues(): ByteArray? = if (!hasTilt || !tiltMode) null else ReceiverStandIn.frame(5, le(76).put(0x10)
        .put(if (tiltCalibrated) 0 else 1).putShort(0).putFloat(0f).putFloat(0f).putFloat(num("heading", 0.0).toFloat())
        .putDouble(position[0]).putDouble(position[1]).putDouble(height).putDouble(position[0]).putDouble(position[1])
        .putDouble(height - tiltHeight).putInt(10).putInt(10).putInt(20).array())

    private fun atlas(): String {
        val phi = Math.toRadians(lat); val dl = Math.toRadians(25.0 - lon)
        val beta = acos(cos(phi) * cos(dl))
        val el = Math.toDegrees(atan((cos(beta) - 0.1512) / sin(beta)))
        val az = (180 - Math.toDegrees(atan2(tan(dl), sin(phi))) + 360) % 360
        return fmt("1545.9850,1545.9850,2400,25.0E,%.1f,%.1f", el, az)
    }

    companion object {
        const val M_LAT = 111320.0
        fun fmt(f: String, vararg a: Any?): String = java.lang.String.format(Locale.US, f, *a)
    }
}
