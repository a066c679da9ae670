package net.ralnetra.raysurvey.bluetooth

import android.Manifest
import android.widget.TextView
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.utils.Prefs
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The map, once the user has allowed what the intro pages ask for (Bluetooth, location, storage). */
fun AppDriver.openMap(): AppDriver {
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    return launch("ui.main.ActivityMap")
}

/**
 * The map, connected to the receiver stand-in the way the app reconnects to the last receiver
 * (auto-connect to the stored address), once the receiver's first replies have come in; then
 * [activity], if given, started on top as its menu entry would.
 */
fun AppDriver.connected(standIns: StandIns, activity: String? = null): AppDriver {
    Prefs.putBoolean("auto_connect_bluetooth", true)
    Prefs.putString("address", standIns.receiver.address)
    openMap()
    // Connected, and the receiver's status read (its model decides what some screens offer).
    until { standIns.receiver.connected && net.ralnetra.raysurvey.ui.main.DeviceState.deviceModel != net.ralnetra.raysurvey.ui.main.DeviceState.DeviceModel.UNKNOWN }
    // The receiver's licence is not active: the lock screen opens over the map once the cloud has answered.
    until { top.javaClass.simpleName == "LicenseActivity" }
    check(top.javaClass.simpleName == "LicenseActivity") { "no lock screen after connecting" }
    activity?.let { launch(it).settle(1000) }
    return this
}

/** The texts of the rows shown: each title with the caption beside it. */
fun AppDriver.captions(): Map<String, String> = tree().lines().zipWithNext()
    .filter { (a, b) -> "#item_title" in a && "#item_caption" in b }
    .associate { (a, b) -> a.substringAfter('"').substringBefore('"') to b.substringAfter('"').substringBefore('"') }

/** The text of the latest toast (Toasty draws it in its own view). */
fun latestToast(): String = ShadowToast.getLatestToast()?.view?.let { v ->
    generateSequence(listOf(v)) { level -> level.flatMap { (it as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }
        .flatten().filterIsInstance<TextView>().joinToString(" ") { it.text }
} ?: ShadowToast.getTextOfLatestToast() ?: ""

/** Frames go by until [done] holds: what moves only from frame to frame (a pager turning to a tab) gets there. */
fun AppDriver.drawnUntil(done: () -> Boolean): AppDriver = until {
    fun frame(v: android.view.View) { v.computeScroll(); (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).forEach { frame(g.getChildAt(it)) } } }
    windows().forEach(::frame)
    done()
}

/** Whether a view with that id is on screen now. */
fun AppDriver.shows(id: String): Boolean = "#$id" in tree()

/**
 * Ends a test on the receiver: the stand-ins stop and the app takes in the lost link, and its speed
 * watch gives its "no data" warning now, so nothing of this link reaches the next test's app.
 */
fun AppDriver.release(standIns: StandIns) {
    standIns.stop()
    @Suppress("UNCHECKED_CAST")
    val shown = (AppDriver::class.java.getDeclaredField("stack").apply { isAccessible = true }.get(this) as List<Pair<*, *>>)
        .map { (it.first as org.robolectric.android.controller.ActivityController<*>).get() }
    val map = shown.filterIsInstance<net.ralnetra.raysurvey.ui.main.ActivityMap>().firstOrNull() ?: return
    until { !map.viewModel.isValidPosition() }
    // The watch looks at the link once a second and warns at the second slow look.
    settle(3000)
}
