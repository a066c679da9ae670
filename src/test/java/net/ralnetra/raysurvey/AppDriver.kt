package net.ralnetra.raysurvey

import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * Drives the app under Robolectric as its user does: starts activities the way the system would
 * (the launcher's, or those the app starts, with their results), answers permission and settings
 * requests as a user tapping Allow, and clicks, types, chooses menu items, goes back and waits.
 */
class AppDriver(storage: File? = null) {
    val app: Application = RuntimeEnvironment.getApplication()

    init {
        // The phone's shared storage (projects, exports); kept between starts by the start command.
        storage?.let { ShadowEnvironment.setExternalStorageDirectory(it.toPath()) }
        ShadowEnvironment.addExternalDir(android.os.Environment.getExternalStorageDirectory().absolutePath)
        // FileProvider keeps the roots it first read for the life of its class: read them again
        // for this storage.
        (Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The phone's camera app, which answerOutside plays.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.android.camera"; name = "com.android.camera.Camera" }
        })
        // A phone's shared storage ignores letter case, and the app writes its exports under
        // lowercased paths (ExportUtil): here the lowercase name of each folder on the way there
        // leads to that folder.
        val home = File(android.os.Environment.getExternalStorageDirectory().absoluteFile, "RaySurvey")
        for (dir in listOf(File(home, "Export"), File(home, "Cadastre"))) {
            dir.mkdirs()
            var real = File("/")
            var lower = File("/")
            for (part in dir.path.split('/').filter { it.isNotEmpty() }) {
                real = File(real, part)
                lower = File(lower, part.lowercase())
                if (lower.exists()) continue
                java.nio.file.Files.deleteIfExists(lower.toPath())
                java.nio.file.Files.createSymbolicLink(lower.toPath(), real.toPath()).toFile().deleteOnExit()
            }
        }
        // The system starts the app's providers with it (Robolectric makes one only when it is first asked
        // for): the push core's start-up provider among them. What the push core's lounge takes is logged.
        for (info in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty())
            Robolectric.buildContentProvider(Class.forName(info.name) as Class<android.content.ContentProvider>).create(info)
        co.brimevio.plus.internal.BrimevioInternals.getComponent(co.brimevio.plus.dagger.CoreComponent::class.java)?.courierLounge()?.messages
            ?.subscribe { data -> android.os.Handler(Looper.getMainLooper()).post { log += "[push core] courier lounge took $data" } }
        // The phone's accelerometer and magnetometer (the compass reads them); [heading] moves them.
        val sensors = shadowOf(app.getSystemService(android.hardware.SensorManager::class.java))
        for (type in intArrayOf(android.hardware.Sensor.TYPE_ACCELEROMETER, android.hardware.Sensor.TYPE_MAGNETIC_FIELD))
            if (sensors.getSensorList(type).isEmpty()) sensors.addSensor(org.robolectric.shadows.ShadowSensor.newInstance(type))
    }

    private val stack = ArrayList<Pair<ActivityController<Activity>, Intent>>()
    private var toasts = 0
    private var notifications = emptyList<Notification>()
    val log = ArrayList<String>()

    val top: Activity get() = stack.last().first.get()

    /** No activity is left: the app has ended. */
    val ended: Boolean get() = stack.isEmpty()

    fun launch(activity: String? = null): AppDriver {
        val intent = if (activity == null) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        else Intent().setClassName(app, runCatching { Class.forName(activity).name }.getOrElse { app.packageName + "." + activity.trimStart('.') })
        open(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return settle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent) {
        val name = intent.component!!.className
        // NEW_TASK with CLEAR_TASK: the task's activities end first and a new instance starts.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            for ((i, entry) in stack.withIndex().reversed()) {
                if (i == stack.lastIndex) entry.first.pause().stop()
                entry.first.destroy()
                log += "[closed] ${entry.first.get().javaClass.simpleName}"
            }
            stack.clear()
        }
        val existing = stack.indexOfLast { it.first.get().javaClass.name == name }
        if (existing >= 0 && (intent.flags and (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 ||
                    app.packageManager.getActivityInfo(intent.component!!, 0).launchMode != 0)) {
            while (stack.size > existing + 1) close(stack.last(), null)
            stack[existing].first.newIntent(intent)
            return
        }
        stack.lastOrNull()?.first?.pause()
        val controller = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
        stack.lastOrNull()?.first?.stop()
        stack.add(controller to intent)
    }

    private fun close(entry: Pair<ActivityController<Activity>, Intent>, result: Pair<Int, Intent?>?) {
        stack.remove(entry)
        val activity = entry.first.get()
        entry.first.pause()
        stack.lastOrNull()?.let { (parent, _) ->
            // An activity launched on top (not started by the one below) hands no result down.
            if (result != null) runCatching { shadowOf(parent.get()).receiveResult(entry.second, result.first, result.second) }
            parent.restart().resume()
        }
        entry.first.stop().destroy()
        log += "[closed] ${activity.javaClass.simpleName}"
    }

    /** Runs the main looper and whatever the app asked of the system, for at least [ms] of clock. */
    fun settle(ms: Long = 0): AppDriver {
        var left = ms
        linkProjectFolders()
        do {
            val step = minOf(left, 50L)
            if (step > 0) Thread.sleep(step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
            var busy = true
            var rounds = 0
            while (busy && rounds++ < 50) busy = answerSystem()
        } while (left > 0)
        return this
    }

    /**
     * The app makes a project's export folder (named as its database) as it exports
     * (FileUtil.getProjectPath) and writes in it under the lowercased path: as on a phone's storage,
     * the lowercase name of each project's folder leads to that folder, before the app makes it.
     */
    private fun linkProjectFolders() {
        val export = File(android.os.Environment.getExternalStorageDirectory().absoluteFile, "RaySurvey/Export")
        for (name in app.databaseList().filter { !it.endsWith("-journal") }) {
            val lower = File(export, name.lowercase()).toPath()
            if (name == name.lowercase() || java.nio.file.Files.exists(lower, java.nio.file.LinkOption.NOFOLLOW_LINKS)) continue
            java.nio.file.Files.createSymbolicLink(lower, java.nio.file.Paths.get(name)).toFile().deleteOnExit()
        }
    }

    /** Settles until [done] holds or [ms] of clock have passed: what a slow machine takes longer to reach. */
    fun until(ms: Long = 30000, done: () -> Boolean): AppDriver {
        val end = System.currentTimeMillis() + ms
        settle()
        while (!done() && System.currentTimeMillis() < end) settle(100)
        return this
    }

    private fun answerSystem(): Boolean {
        shadowOf(Looper.getMainLooper()).idle()
        val shown = shadowOf(app).shownToasts
        // Each new toast once, with its text, or the texts of its custom view (Toasty).
        for (toast in shown.drop(toasts)) log += "[toast] " + (ShadowToast.getTextOfLatestToast().takeIf { toast === ShadowToast.getLatestToast() && !it.isNullOrEmpty() }
            ?: toast.view?.let { v -> all(v).filterIsInstance<TextView>().joinToString(" ") { it.text } } ?: "")
        toasts = shown.size
        // Each notification the app posts (again), with its title and text.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        for (n in posted.filter { p -> notifications.none { it === p } })
            log += "[notification] ${n.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}"
        notifications = posted
        val forResult: ShadowActivity.IntentForResult? = stack.lastOrNull()?.let { shadowOf(it.first.get()).nextStartedActivityForResult }
        if (forResult != null && shadowOf(app).peekNextStartedActivity() === forResult.intent) shadowOf(app).nextStartedActivity
        val intent = forResult?.intent ?: shadowOf(app).nextStartedActivity
        if (intent != null) {
            val ours = intent.component?.packageName == app.packageName ||
                    (intent.component == null && intent.`package` == null && app.packageManager.resolveActivity(intent, 0)?.activityInfo?.packageName == app.packageName)
            if (ours) {
                if (intent.component == null) intent.component = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.let { android.content.ComponentName(it.packageName, it.name) }
                log += "[started] ${intent.component!!.shortClassName}"
                open(intent)
            } else answerOutside(intent, forResult != null)
            return true
        }
        if (answerServices()) return true
        stack.lastOrNull()?.let { entry ->
            val activity = entry.first.get()
            if (activity.isFinishing) {
                close(entry, shadowOf(activity).resultCode to shadowOf(activity).resultIntent)
                return true
            }
        }
        return false
    }

    private val services = HashMap<String, ServiceController<out Service>>()
    private var serviceStarts = 0

    /** The app's services, started and stopped as the system would (onCreate once, onStartCommand each start). */
    @Suppress("UNCHECKED_CAST")
    private fun answerServices(): Boolean {
        shadowOf(app).nextStartedService?.let { intent ->
            // An intent for the app's package without a class goes to the service that takes its action.
            if (intent.component == null && intent.`package` == app.packageName)
                app.packageManager.resolveService(intent, 0)?.serviceInfo?.let { intent.setClassName(it.packageName, it.name) }
            val name = intent.component?.className?.takeIf { intent.component?.packageName == app.packageName } ?: return true
            val controller = services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }
            log += "[service] ${intent.component!!.shortClassName} started"
            controller.withIntent(intent).startCommand(0, ++serviceStarts)
            return true
        }
        shadowOf(app).nextStoppedService?.let { intent ->
            services.remove(intent.component?.className)?.let { it.destroy(); log += "[service] ${intent.component!!.shortClassName} stopped" }
            return true
        }
        return false
    }

    /**
     * A push message as its host delivers it, with [data] as the message's extras: "fcm", FCM's messaging
     * intent, handed to the app's messaging service by the SDK's own starter; "hms", the HMS stand-in's
     * intent to the app's HMS service.
     */
    fun push(host: String, data: Map<String, String>): AppDriver {
        val extras = android.os.Bundle().apply { data.forEach { (key, value) -> putString(key, value) } }
        when (host) {
            "fcm" -> (com.google.firebase.messaging.ServiceStarter::class.java.getDeclaredMethod("getInstance").apply { isAccessible = true }
                .invoke(null) as com.google.firebase.messaging.ServiceStarter).startMessagingService(app, Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras))
            "hms" -> app.startService(Intent(com.huawei.hms.push.HmsMessageService.ACTION).setPackage(app.packageName).putExtras(extras))
            else -> error("unknown push host '$host'")
        }
        return settle(1000)
    }

    /** Intents the app sent to other apps (share, camera, system screens), oldest first. */
    val sent = ArrayList<Intent>()

    /** Intents for other apps: the system screens the app needs are answered "allowed", the rest are shown. */
    private fun answerOutside(intent: Intent, forResult: Boolean) {
        sent += intent
        var code = Activity.RESULT_CANCELED
        var data: Intent? = null
        when (intent.action) {
            PackageManager.ACTION_REQUEST_PERMISSIONS -> {
                val names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES) ?: emptyArray()
                shadowOf(app).grantPermissions(*names)
                data = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { PackageManager.PERMISSION_GRANTED })
                code = Activity.RESULT_OK
            }
            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION -> {
                shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                    app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
                shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                code = Activity.RESULT_OK
            }
            BluetoothAdapter.ACTION_REQUEST_ENABLE -> {
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
                code = Activity.RESULT_OK
            }
            MediaStore.ACTION_IMAGE_CAPTURE -> {
                (intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT))?.let { uri ->
                    app.contentResolver.openOutputStream(uri)?.use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
                    code = Activity.RESULT_OK
                }
            }
        }
        log += "[system] ${intent.action ?: intent.component} " + (intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)
            ?.joinToString { it.substringAfterLast('.') } ?: intent.extras?.keySet()?.joinToString() ?: "") + " -> " + if (code == Activity.RESULT_OK) "allowed" else "shown"
        if (forResult) shadowOf(top).receiveResult(intent, code, data)
    }

    /** Window roots, bottom to top (activities, dialogs, popups). */
    @Suppress("UNCHECKED_CAST")
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        val hidden = stack.dropLast(1).map { it.first.get().window.decorView }
        // A dialog of an activity under the top one is not on screen either.
        val under = stack.dropLast(1).map { it.first.get() }
        fun owner(c: android.content.Context?): Any? = if (c is Activity || c !is android.content.ContextWrapper) c else owner(c.baseContext)
        return views.filter { it.isShown && hidden.none { h -> h === it } && under.none { a -> a === owner(it.context) } }
    }

    private fun idName(view: View): String? = if (view.id == View.NO_ID) null else
        runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun all(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(all(view.getChildAt(i)))
    }

    /** The [index]-th shown view of that id name (or, with "text=", that text; with "class=", that class) in the topmost window that has one. */
    fun find(name: String, index: Int = 0): View {
        // "id>i>j": the j-th shown child of the i-th shown child of that view (views without an id, as the map's buttons).
        if ('>' in name) return name.split('>').drop(1).fold(find(name.substringBefore('>'), index)) { view, i ->
            (view as ViewGroup).let { g -> (0 until g.childCount).map(g::getChildAt).filter { onScreen(it) }[i.toInt()] }
        }
        // "parent/n[/m]": the n-th child (of the m-th child...) of the view with that id (views without an id, like the map's buttons).
        if ('/' in name) return name.split('/').drop(1).fold(find(name.substringBefore('/'), index)) { v, n -> (v as ViewGroup).getChildAt(n.toInt()) }
        // What the app shows after a slow machine's delay is waited for, a few seconds at most.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            lookup(name, index)?.let { return it }
            if (System.currentTimeMillis() > end) error("no view '$name' on screen")
            settle(100)
        }
    }

    private fun lookup(name: String, index: Int): View? {
        val byText = name.removePrefix("text=").takeIf { name.startsWith("text=") }
        for (root in windows().reversed()) {
            val hits = all(root).filter { onScreen(it) && if (byText != null) (it as? TextView)?.text?.toString() == byText
                else if (name.startsWith("class=")) it.javaClass.simpleName == name.substring(6) else idName(it) == name }.toList()
            if (hits.size > index) return hits[index]
        }
        // A text below the fold of a list: the topmost list is scrolled down to it, as a user would.
        val list = byText?.let { windows().reversed().firstNotNullOfOrNull { w -> all(w).firstOrNull { it is androidx.recyclerview.widget.RecyclerView && onScreen(it) } } }
        if (list != null && list.canScrollVertically(1)) {
            list.scrollBy(0, list.height / 2)
            settle()
            return lookup(name, index)
        }
        return null
    }

    private fun onScreen(view: View) = view.isShown && view.getGlobalVisibleRect(android.graphics.Rect())

    // A view that takes clicks itself (a check box without a listener) is not clicked again through its row.
    fun click(name: String, index: Int = 0) = apply { find(name, index).let { if (!it.performClick() && !it.isClickable && !clickParent(it)) clickInList(it) }; settle() }

    /** A text inside a clickable row or tab: the tap lands on the nearest clickable parent. */
    private fun clickParent(view: View): Boolean =
        generateSequence(view.parent as? View) { it.parent as? View }.takeWhile { it !is AdapterView<*> }.firstOrNull { it.isClickable }?.performClick() == true

    private fun clickInList(view: View) {
        // A label inside a row whose own view takes the click (RecyclerView rows, cards).
        generateSequence(view.parent as? View) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() }?.let { it.performClick(); return }
        var child = view
        var parent = view.parent
        // A tap on a view that takes no clicks lands on the nearest clickable parent (a list row's card).
        while (parent is View && parent !is AdapterView<*>) {
            if (parent.isClickable && !view.isClickable) { parent.performClick(); return }
            child = parent; parent = (parent as android.view.ViewParent).parent
        }
        if (parent is AdapterView<*>) parent.performItemClick(child, parent.getPositionForView(child), 0)
    }

    /** Scrolls a list or scroll view to its end, as a user swiping; with [position], a list to that item, another view that many pixels down. */
    fun scroll(name: String, index: Int = 0, position: Int? = null) = apply {
        when (val view = find(name, index)) {
            is androidx.recyclerview.widget.RecyclerView -> view.scrollToPosition(position ?: ((view.adapter?.itemCount ?: 1) - 1))
            is AdapterView<*> -> view.setSelection(position ?: ((view.adapter?.count ?: 1) - 1))
            else -> if (position != null) view.scrollTo(0, position) else when (view) {
                is android.widget.ScrollView -> view.fullScroll(View.FOCUS_DOWN)
                is androidx.core.widget.NestedScrollView -> view.fullScroll(View.FOCUS_DOWN)
                else -> view.scrollBy(0, view.height)
            }
        }
        settle()
    }

    /** A long press lands on the view or, when it takes none, on the nearest parent that does (a list row). */
    fun longClick(name: String, index: Int = 0) = apply {
        var view: View? = find(name, index)
        while (view != null && !view.isLongClickable) view = view.parent as? View
        (view ?: find(name, index)).performLongClick()
        settle()
    }

    /** A tap on the map where the label [text] is drawn (the map stand-in paints its graphics, they are no views). */
    fun tapLabel(name: String, text: String) = apply {
        val map = find(name)
        fun Any.get(field: String) = javaClass.getDeclaredField(field).apply { isAccessible = true }.get(this)
        fun Any.call(method: String) = javaClass.getMethod(method).invoke(this)
        val graphic = (map.call("getLayers") as Array<*>).asSequence()
            .flatMap { layer -> (runCatching { layer!!.get("graphics") as Map<*, *> }.getOrNull()?.values ?: emptyList()).asSequence() }
            .map { it!!.get("graphic") }
            .first { g -> g.call("getSymbol")?.let { it.javaClass.simpleName == "TextSymbol" && it.call("getText") == text } == true }
        val at = map.javaClass.methods.first { it.name == "toScreenPoint" }.invoke(map, graphic.call("getGeometry"))
        tap(name, (at.call("getX") as Double).toFloat(), (at.call("getY") as Double).toFloat())
    }

    fun type(name: String, text: String, index: Int = 0) = apply {
        val view = find(name, index)
        val edit = view as? EditText ?: all(view).filterIsInstance<EditText>().first()
        // The window typed in has the focus, as on a phone (an auto-complete shows its suggestions only then).
        if (!edit.hasWindowFocus()) edit.rootView.parent.let { it.javaClass.getMethod("windowFocusChanged", Boolean::class.javaPrimitiveType).invoke(it, true) }
        settle()
        edit.requestFocus()
        edit.setText(text)
        settle()
    }

    /** Chooses [position] in a spinner: an AdapterView, or a custom spinner with setSelection(int) (MaterialSpinner). */
    fun select(name: String, position: Int, index: Int = 0) = apply {
        val view = find(name, index)
        if (view is AdapterView<*>) view.setSelection(position) else view.javaClass.getMethod("setSelection", Int::class.java).invoke(view, position)
        settle()
    }

    /** An item of the options menu, a toolbar, the drawer or a bottom bar. */
    fun menu(name: String) = apply {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        // An item found in a shown menu is chosen there (a handler that returns false has still run).
        val done = windows().reversed().asSequence().flatMap { all(it) }.any {
            val menu = when (it) {
                is Toolbar -> it.menu
                is NavigationView -> it.menu
                is BottomNavigationView -> it.menu
                else -> null
            }
            menu?.findItem(id) != null && (menu.performIdentifierAction(id, 0) || true)
        } || shadowOf(top).clickMenuItem(id)
        check(done) { "no menu item '$name'" }
        settle()
    }

    fun back() = apply {
        val dialog = windows().lastOrNull()?.takeIf { windows().size > 1 && it.context !is Activity }
        if (dialog != null) dialog.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))
            .also { dialog.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK)) }
        else top.onBackPressed()
        settle()
    }

    fun key(code: Int) = apply {
        top.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code))
        top.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code))
        settle()
    }

    /** A finger's tap at (x, y) pixels inside that view; waits out the double-tap time so a single tap is confirmed. */
    fun tap(name: String, x: Float, y: Float) = apply {
        val view = find(name)
        val time = android.os.SystemClock.uptimeMillis()
        for (action in intArrayOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
            android.view.MotionEvent.obtain(time, time + 50, action, x, y, 0).also { view.dispatchTouchEvent(it) }.recycle()
        settle(android.view.ViewConfiguration.getDoubleTapTimeout() + 50L)
    }

    /** A tap on the map at a WGS84 longitude/latitude (where a feature there is drawn). */
    fun tapMap(lon: Double, lat: Double) = apply {
        val map = find("mapView") as com.esri.android.map.MapView
        val p = com.esri.core.geometry.GeometryEngine.project(com.esri.core.geometry.Point(lon, lat),
            com.esri.core.geometry.SpatialReference.create(4326), com.esri.core.geometry.SpatialReference.create(3857)) as com.esri.core.geometry.Point
        map.toScreenPoint(p).let { tap("mapView", it.x.toFloat(), it.y.toFloat()) }
    }

    /** The phone lying flat, its top pointing [degrees] clockwise from magnetic north: the sensors report it long enough to settle. */
    fun heading(degrees: Double) = apply {
        val manager = app.getSystemService(android.hardware.SensorManager::class.java)!!
        val north = Math.toRadians(degrees)
        val field = floatArrayOf((-30 * Math.sin(north)).toFloat(), (30 * Math.cos(north)).toFloat(), -40f)
        repeat(150) {
            for ((type, values) in listOf(android.hardware.Sensor.TYPE_ACCELEROMETER to floatArrayOf(0f, 0f, 9.81f), android.hardware.Sensor.TYPE_MAGNETIC_FIELD to field)) {
                val sensor = manager.getDefaultSensor(type)!!
                shadowOf(manager).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(values.copyOf()).setTimestamp(System.nanoTime()).setAccuracy(android.hardware.SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build(), sensor)
            }
        }
        // A frame drawn now starts the views' animations (the compass turning), so the picture shows where they end.
        settle()
        windows().forEach { drawingNow(it); it.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))) }
        settle(1100)
    }

    /** A window drawn by hand draws at this moment, as a frame would (animations take their time from it). */
    private fun drawingNow(root: View) = runCatching {
        val info = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(root)
        info.javaClass.getDeclaredField("mDrawingTime").apply { isAccessible = true }.setLong(info, android.os.SystemClock.uptimeMillis())
    }

    /** A fix of the phone's own GPS (not the receiver's). */
    fun gps(lat: Double, lon: Double) = apply {
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).simulateLocation(
            android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
                latitude = lat; longitude = lon; accuracy = 5f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
            })
        settle()
    }

    /** The screen as a user sees it: every window drawn in order into one picture. */
    fun screenshot(file: File) {
        val windows = windows()
        val width = windows.first().rootView.width.coerceAtLeast(1)
        val height = windows.first().rootView.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        for ((i, root) in windows.withIndex()) {
            val gravity = (root.layoutParams as? WindowManager.LayoutParams)?.gravity ?: 0
            val x = if (i == 0) 0 else (width - root.width) / 2
            val y = when {
                i == 0 -> 0
                gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM -> height - root.height
                gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.TOP -> 0
                else -> (height - root.height) / 2
            }
            if (i > 0 && (root.layoutParams as? WindowManager.LayoutParams)?.flags?.and(WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
                canvas.drawColor(0x80000000.toInt())
            canvas.save()
            canvas.translate(x.toFloat(), y.toFloat())
            drawingNow(root)
            root.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Each shown view of each window, indented, with its id and text. */
    fun tree(): String = buildString {
        for (root in windows()) {
            val activity = stack.map { it.first.get() }.firstOrNull { it.window.decorView === root }
            append("== window ").append(activity?.javaClass?.simpleName ?: "dialog").append('\n')
            fun walk(view: View, depth: Int) {
                if (!onScreen(view)) return
                val text = (view as? TextView)?.let { t -> t.text?.toString()?.takeIf { it.isNotBlank() } ?: (t as? EditText)?.hint?.let { "hint:$it" } }
                append("  ".repeat(depth)).append(view.javaClass.simpleName)
                idName(view)?.let { append(" #").append(it) }
                text?.let { append(" \"").append(it.replace('\n', ' ')).append('"') }
                if (view is Checkable) append(if (view.isChecked) " [on]" else " [off]")
                if (view is android.webkit.WebView) append(" <").append(view.url).append('>')
                if (!view.isEnabled) append(" [disabled]")
                append('\n')
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), depth + 1)
            }
            walk(root, 1)
        }
    }

    /** From the launcher's intro pages (each system request answered "Allow"; English on the language page, its Previous button) to the map, as a new user goes. */
    fun throughIntro() = apply {
        while (windows().any { w -> all(w).any { idName(it) == "btn_next" && onScreen(it) } })
            click(if (lookup("text=" + app.getString(R.string.english), 0) != null) "btn_prev" else "btn_next")
        settle(2500)
    }

    /** Pairs the app with the receiver stand-in from the map's toolbar, as its user does. */
    fun connectReceiver() = apply {
        menu("action_receiver_connection").click("item_radioButton").click("fab_connect").settle(3000)
    }

    fun takeLog(): List<String> = log.toList().also { log.clear() }

    companion object {
        private var last: AppDriver? = null

        /**
         * The screens of the last driver's app leave the foreground at the end of its test, as on a
         * phone put away: what its threads post later reaches no screen of the next test.
         */
        fun putAway() {
            last?.stack?.reversed()?.forEach { (controller, _) -> runCatching { controller.pause() }; runCatching { controller.stop() } }
            last = null
        }
    }

    init { last = this }
}
