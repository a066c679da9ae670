package net.ralnetra.raysurvey

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The start command (./start, README): boots the app from the manifest's launcher (or the activity
 * given) with the stand-ins of stubs/, carries out the steps of target/start/steps.txt, then saves
 * target/start/screen.png and prints the screen's view tree. The device's storage and the app's
 * data stay in target/start/device from one start to the next.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class AppStart {

    private val dir = File(System.getProperty("start.dir", "target/start")).absoluteFile

    @Test
    fun start() {
        val device = File(dir, "device")
        if (System.getProperty("start.fresh", "") == "true") device.deleteRecursively()
        // Before the driver starts the app's providers, so they start on the restored data too.
        restore(RuntimeEnvironment.getApplication(), device)
        val driver = AppDriver(File(device, "storage").apply { mkdirs() })
        // After the restore, so the settings that point the app at the stand-ins are kept.
        val standIns = StandIns.start()
        val out = StringBuilder()
        try {
            driver.launch(System.getProperty("start.activity")?.takeIf { it.isNotBlank() })
            driver.takeLog().forEach { out.append(it).append('\n') }
            val steps = File(dir, "steps.txt").takeIf { it.exists() }?.readLines()?.filter { it.isNotBlank() } ?: emptyList()
            for (step in steps) {
                out.append("> ").append(step).append('\n')
                runCatching { run(driver, standIns, step) }.onFailure { e ->
                    out.append("! ").append(e).append('\n')
                    e.stackTrace.take(8).forEach { out.append("!   at ").append(it).append('\n') }
                }
                driver.takeLog().forEach { out.append("  ").append(it).append('\n') }
            }
            if (driver.ended) out.append("screen: none, the app has ended\n") else {
                driver.screenshot(File(dir, "screen.png"))
                out.append("screen: ").append(driver.top.javaClass.simpleName).append(" (").append(File(dir, "screen.png")).append(")\n")
                out.append(driver.tree())
            }
            out.append(standIns.report())
        } finally {
            print(out)
            save(driver, device)
            standIns.stop()
        }
    }

    /** click:id[#n] or id/child[/child]  longclick:id[#n]  scroll:id[#n][=position]  type:id[#n]=text  select:id[#n]=position  tap:id@x,y|text=Label  tapmap:lon,lat  heading:degrees  gps:lat,lon  drop:receiver|caster  menu:id  back  key:code  wait:ms  shot:name  tree  launch:activity  move:north,east[,up]  push:fcm|hms:key=value,... */
    private fun run(driver: AppDriver, standIns: StandIns, step: String) {
        val verb = step.substringBefore(':').trim()
        val arg = step.substringAfter(':', "").trim()
        when (verb) {
            "click" -> driver.click(arg.substringBefore('#'), arg.substringAfter('#', "0").toInt())
            "longclick" -> driver.longClick(arg.substringBefore('#'), arg.substringAfter('#', "0").toInt())
            "scroll" -> arg.substringBefore('=').let { driver.scroll(it.substringBefore('#'), it.substringAfter('#', "0").toInt(), arg.substringAfter('=', "").toIntOrNull()) }
            "type" -> arg.substringBefore('=').let { driver.type(it.substringBefore('#'), arg.substringAfter('='), it.substringAfter('#', "0").toInt()) }
            "select" -> arg.substringBefore('=').let { driver.select(it.substringBefore('#'), arg.substringAfter('=').toInt(), it.substringAfter('#', "0").toInt()) }
            // tap:id@x,y taps at pixels within the view; tap:id@text=Label where the map draws that label.
            "tap" -> arg.substringAfter('@').let { at ->
                if (at.startsWith("text=")) driver.tapLabel(arg.substringBefore('@'), at.removePrefix("text="))
                else driver.tap(arg.substringBefore('@'), at.substringBefore(',').toFloat(), at.substringAfter(',').toFloat())
            }
            "tapmap" -> arg.split(',').let { (lon, lat) -> driver.tapMap(lon.toDouble(), lat.toDouble()) }
            "heading" -> driver.heading(arg.toDouble())
            "gps" -> arg.split(',').let { (lat, lon) -> driver.gps(lat.toDouble(), lon.toDouble()) }
            // An outside event: the receiver goes out of range (its link drops; it takes the next connection),
            // or the caster restarts (its streams close; it serves again).
            "drop" -> {
                if (arg == "receiver") standIns.receiver.drop = true
                else { standIns.caster.stop(); standIns.caster.start(standIns.casterPort) }
                driver.settle(1000)
            }
            "menu" -> driver.menu(arg)
            "back" -> driver.back()
            "key" -> driver.key(arg.toInt())
            "wait" -> driver.settle(arg.toLong())
            "shot" -> driver.screenshot(File(dir, "$arg.png"))
            "tree" -> driver.log += driver.tree()
            "launch" -> driver.launch(arg)
            // A push message from its host: push:fcm:key=value,key=value (or push:hms:...), the values as the message's data.
            "push" -> driver.push(arg.substringBefore(':'), arg.substringAfter(':', "").split(',').filter { it.isNotEmpty() }.associate { it.substringBefore('=') to it.substringAfter('=', "") })
            // The receiver stand-in walks: move:north,east[,up] in metres.
            "move" -> arg.split(',').map { it.trim().toDouble() }.let { standIns.receiver.moveBy(it[0], it[1], it.getOrElse(2) { 0.0 }) }
            else -> error("unknown step '$step'")
        }
    }

    private fun restore(app: android.app.Application, device: File) {
        val data = File(device, "data")
        if (data.isDirectory) {
            data.copyRecursively(app.dataDir, overwrite = true)
            // The application read its preferences before this; let it start again on the restored
            // ones (language, theme).
            Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache").apply { isAccessible = true }.set(null, null)
            app.onCreate()
        }
    }

    private fun save(driver: AppDriver, device: File) {
        val data = File(device, "data")
        data.deleteRecursively()
        driver.app.dataDir.copyRecursively(data, overwrite = true)
    }
}
