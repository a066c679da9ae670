package net.ralnetra.raysurvey

import java.io.File
import java.net.InetAddress
import java.nio.file.Files
import java.net.ServerSocket
import kotlin.concurrent.thread
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.standin.caster.NtripCasterStandIn
import net.ralnetra.standin.cloud.CloudStandIn
import net.ralnetra.standin.receiver.Receiver
import net.ralnetra.standin.receiver.ReceiverStandIn
import org.robolectric.RuntimeEnvironment

/**
 * Starts the stand-ins of stubs/devices that the start command and the tests run the app against,
 * with the settings of stubs/standin.properties: the receiver paired with the phone, the NTRIP
 * caster and the cloud on this machine; the app's host settings point at them.
 */
class StandIns private constructor() {
    val receiver: Receiver = ReceiverStandIn.install(RuntimeEnvironment.getApplication())
    val caster = NtripCasterStandIn(
        setting("caster.mounts").split(','), setting("caster.user"), setting("caster.pass"),
        NtripCasterStandIn.BasePosition(setting("caster.lat").toDouble(), setting("caster.lon").toDouble(), setting("caster.height").toDouble())
    )
    val casterPort = caster.start(setting("caster.port").toInt())
    /** The firmware the cloud offers: made here, of the version and size its settings give. */
    val firmware = File(Files.createTempDirectory("cloud-standin").toFile(), "RAY-${setting("cloud.firmwareVersion")}.upg").apply {
        writeBytes(ByteArray(setting("cloud.firmwareSize").toInt()) { (it * 31 % 251).toByte() })
        deleteOnExit()
    }
    val cloud = CloudStandIn(firmware = firmware, firmwareVersion = setting("cloud.firmwareVersion"), appVersions = setting("cloud.appVersions"))
        .also { it.start() }
    /** The internet host the app probes on port 80 (key_internet_host, key_default_host): this machine. */
    val web = ServerSocket(80, 50, InetAddress.getLoopbackAddress()).also { s ->
        thread(isDaemon = true) { while (!s.isClosed) runCatching { s.accept().close() } }
    }

    init {
        if (Prefs.getString("key_app_update_url").isEmpty()) Prefs.putString("key_app_update_url", cloud.baseUrl)
        for (key in listOf("key_internet_host", "key_default_host")) if (Prefs.getString(key).isEmpty()) Prefs.putString(key, "127.0.0.1")
    }

    fun report(): String = "stand-ins: receiver ${receiver.address} (${receiver.connections} connections, ${receiver.rtcm.bytes} RTCM bytes), " +
            "NTRIP caster 127.0.0.1:$casterPort (${caster.clients} streams), cloud ${cloud.baseUrl} (requests ${cloud.received.map { it.code }})\n"

    fun stop() {
        AppDriver.putAway()
        listOf({ ReceiverStandIn.stop() }, { caster.stop() }, { cloud.stop() }, { web.close() }).forEach { runCatching(it) }
        // The app's reader sees the receiver's link end: the disconnect it posts is handled in this
        // test, not in the next one (where it would reset shared state and show this app's dialogs).
        Thread.sleep(300)
        runCatching { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle() }
    }

    companion object {
        private fun setting(name: String) = System.getProperty("standin.$name")!!

        fun start(): StandIns = StandIns()
    }
}
