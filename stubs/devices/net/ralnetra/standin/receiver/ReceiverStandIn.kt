// Stand-in for the GNSS receiver over Bluetooth SPP: not a real device. install() pairs it with Robolectric's adapter
// and serves the app's RFCOMM shadow socket from a thread; settings from -Dreceiver.standin=FILE and -Dreceiver.KEY=VALUE.
package net.ralnetra.standin.receiver

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.util.Properties
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket

object ReceiverStandIn {
    private val SPP = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")
    private const val PIPE = 1024

    @Volatile
    var receiver: Receiver? = null
        private set
    private var thread: Thread? = null

    @JvmStatic
    fun settings(): Properties {
        val p = Properties()
        System.getProperty("receiver.standin")?.let { f -> File(f).takeIf { it.isFile }?.reader()?.use { p.load(it) } }
        for (k in System.getProperties().stringPropertyNames())
            if (k.startsWith("receiver.") && k != "receiver.standin") p[k.removePrefix("receiver.")] = System.getProperty(k)
        return p
    }

    @JvmStatic
    @JvmOverloads
    fun install(context: Context? = null, settings: Properties = settings()): Receiver {
        stop()
        val r = Receiver(settings)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val sa = Shadow.extract<ShadowBluetoothAdapter>(adapter)
        sa.setEnabled(true)
        val dev = adapter.getRemoteDevice(r.address)
        Shadow.extract<ShadowBluetoothDevice>(dev).apply {
            setName(r.name)
            setBondState(if (r.bonded) BluetoothDevice.BOND_BONDED else BluetoothDevice.BOND_NONE)
        }
        if (r.bonded) sa.setBondedDevices((adapter.bondedDevices ?: emptySet()) + dev)
        val ctx = context ?: RuntimeEnvironment.getApplication()
        receiver = r
        thread = Thread({ watch(r, adapter, dev, ctx) }, "receiver-stand-in").apply { isDaemon = true; start() }
        return r
    }

    @JvmStatic
    fun stop() {
        val t = thread
        receiver?.modem?.close(false)
        receiver = null
        thread = null
        t?.interrupt()
        t?.join(2000)
        ShadowBluetoothDevice.reset()
    }

    private fun watch(r: Receiver, adapter: BluetoothAdapter, dev: BluetoothDevice, ctx: Context) {
        var discovering = false
        var refused: BluetoothSocket? = null
        while (receiver === r) {
            try {
                if (!r.bonded) {
                    val d = adapter.isDiscovering
                    if (d && !discovering) Handler(Looper.getMainLooper()).post {
                        ctx.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, dev)
                            .putExtra(BluetoothDevice.EXTRA_NAME, r.name))
                    }
                    discovering = d
                }
                if (refused != null && !r.off) { refused = null; ShadowBluetoothDevice.reset() }
                val s = dev.createRfcommSocketToServiceRecord(SPP)
                when {
                    r.off && refused == null -> { s.close(); refused = s }
                    !r.off && s.isConnected -> { session(r, s); ShadowBluetoothDevice.reset() }
                    else -> Thread.sleep(20)
                }
            } catch (e: InterruptedException) {
                return
            } catch (e: Exception) {
                if (receiver !== r) return
                try { Thread.sleep(50) } catch (i: InterruptedException) { return }
            }
        }
    }

    private fun session(r: Receiver, s: BluetoothSocket) {
        val sh = Shadow.extract<ShadowBluetoothSocket>(s)
        val feed = sh.inputStreamFeeder
        val sink = sh.outputStreamSink
        val appIn = s.inputStream
        val frames = FrameReader(r::handle)
        val stream = ArrayDeque<ByteArray>()
        r.linkUp()
        var next = 0L; var nextTilt = 0L
        try {
            while (receiver === r && s.isConnected && !r.drop) {
                val n = sink.available()
                if (n > 0) {
                    val b = ByteArray(n)
                    frames.feed(b.copyOf(sink.read(b, 0, n)))
                }
                val now = System.currentTimeMillis()
                if (now >= next) {
                    next = now + r.periodMs
                    stream.clear()
                    stream.addAll(r.tick(now))
                }
                if (now >= nextTilt) { nextTilt = now + 200; r.tiltValues()?.let { stream.addFirst(it) } }
                while (true) {
                    val f = r.out.peek() ?: stream.firstOrNull() ?: break
                    val used = appIn.available()
                    if (f.size > PIPE - used && used > 0) break
                    feed.write(f)
                    if (r.out.peek() === f) r.out.poll() else stream.removeFirst()
                }
                feed.flush()
                Thread.sleep(10)
            }
        } catch (e: IOException) {
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        } finally {
            // What the app wrote just before it closed the link (its power-off on exit) is still read.
            try { val n = sink.available(); if (n > 0) ByteArray(n).let { frames.feed(it.copyOf(sink.read(it, 0, n))) } } catch (e: IOException) {}
            r.linkDown()
            try { feed.close() } catch (e: IOException) {}
        }
        if (Thread.interrupted()) throw InterruptedException()
    }

    fun frame(type: Int, data: ByteArray): ByteArray {
        val f = ByteArray(data.size + 12)
        "Ray~>".toByteArray().copyInto(f)
        f[5] = type.toByte(); f[6] = data.size.toByte(); f[7] = (data.size shr 8).toByte()
        data.copyInto(f, 8)
        val sum = (0 until data.size + 8).sumOf { f[it].toInt() and 0xff }
        f[data.size + 8] = sum.toByte(); f[data.size + 9] = (sum shr 8).toByte()
        f[data.size + 10] = 13; f[data.size + 11] = 10
        return f
    }

    private class FrameReader(val on: (Int, ByteArray) -> Unit) {
        private var buf = ByteArray(0)
        private fun u16(i: Int) = (buf[i].toInt() and 0xff) or ((buf[i + 1].toInt() and 0xff) shl 8)

        fun feed(b: ByteArray) {
            buf += b
            var i = 0
            while (true) {
                while (i <= buf.size - 5 && String(buf, i, 5, Charsets.ISO_8859_1) != "Ray~>") i++
                if (buf.size - i < 12) break
                val len = u16(i + 6)
                if (buf.size - i < len + 12) break
                val sum = (i until i + len + 8).sumOf { buf[it].toInt() and 0xff } and 0xffff
                if (sum != u16(i + len + 8)) { i++; continue }
                on(buf[i + 5].toInt() and 0xff, buf.copyOfRange(i + 8, i + 8 + len))
                i += len + 12
            }
            buf = buf.copyOfRange(i, buf.size)
        }
    }
}
