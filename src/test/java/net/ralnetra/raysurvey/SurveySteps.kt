package net.ralnetra.raysurvey

import net.ralnetra.raysurvey.ui.main.ActivityMap

/** Steps the tests of the measuring, stakeout, draw and COGO jobs share. */

/** The map, with the receiver stand-in connected and giving positions. */
fun AppDriver.mapWithReceiver(): ActivityMap {
    // A new process: the map's stakeout requests (objects that outlive a test) start with no observer.
    net.ralnetra.raysurvey.manager.ApplicationManager.refPointStakeout = androidx.lifecycle.MutableLiveData()
    net.ralnetra.raysurvey.manager.ApplicationManager.refLineStakeout = androidx.lifecycle.MutableLiveData()
    val map = openMap()
    connectReceiver()
    // The stand-in's licence is not active: the licence screen the map opens is left.
    if (top !is ActivityMap) back()
    // The update the cloud stand-in offers is announced once its answer comes: it is put off.
    until(10000) { "#title \"Welcome\"" in tree() }
    if ("#title \"Welcome\"" in tree()) click("text=Cancel")
    until { map.viewModel.lastNavMode > 0 }
    return map
}

/** The points of the open project: name, class index, latitude, longitude, height (as text in full: a cursor gives a real number's text in six digits). */
fun AppDriver.points(where: String = "1") =
    rows("default", "select name_ray_db, class_ray_db, cast(lat_ray_db as text), cast(lon_ray_db as text), height_ray_db from point_ray_db where $where order by id_ray_db")

/** On a failure, the screen and the log so far are printed (what the test saw). */
class ScreenOnFailure(private val driver: () -> AppDriver?) : org.junit.rules.TestWatcher() {
    override fun failed(e: Throwable?, description: org.junit.runner.Description?) {
        runCatching { driver()?.let { println(it.log.joinToString("\n")); println(it.tree()) } }
    }
}

/** The text a view shows. */
fun AppDriver.text(name: String, index: Int = 0): String = (find(name, index) as android.widget.TextView).text.toString()

/** The number a view shows, in Latin or Persian digits (the intro's Next chooses Persian). */
fun AppDriver.number(name: String, index: Int = 0): Double = text(name, index)
    .map { c -> if (c in '۰'..'۹') '0' + (c - '۰') else if (c == '٫') '.' else if (c == '−') '-' else c }
    .filter { it.isDigit() || it == '.' || it == '-' }.joinToString("").toDouble()

/** A point stored in the open project where the receiver stand-in stands now, [up] metres higher. */
fun ActivityMap.pointHere(receiver: net.ralnetra.standin.receiver.Receiver, name: String, up: Double = 0.0) =
    net.ralnetra.raysurvey.storage.database.models.ModelPoint(net.ralnetra.raysurvey.manager.measuring.PointClass.MANUAL).also {
        it.name = name; it.lat = receiver.lat; it.lon = receiver.lon; it.height = receiver.height + up
        project.storePoint(it)
        net.ralnetra.raysurvey.manager.MapManager.getInstance()!!.addPoint(it)
    }

/** A tap on the map where the point [name] is drawn; where points lie close, the name is chosen from the list the map offers. */
fun AppDriver.pick(name: String) = apply {
    tapLabel("mapView", name)
    if ("#title \"Select point\"" in tree()) click("text=$name")
}

/** A test on the map with the receiver stand-in connected and giving positions: the set-up the measuring, stakeout, draw and COGO tests share. */
abstract class MapWithReceiverTest {
    protected lateinit var standIns: StandIns
    protected var driver: AppDriver? = null
    protected val d get() = driver!!
    protected lateinit var map: ActivityMap

    @get:org.junit.Rule val screen = ScreenOnFailure { driver }

    @org.junit.Before fun start() {
        standIns = StandIns.start(); driver = AppDriver(deviceStorage())
        map = d.mapWithReceiver()
    }

    @org.junit.After fun stop() = standIns.stop()
}
