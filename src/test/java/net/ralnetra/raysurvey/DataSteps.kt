package net.ralnetra.raysurvey

import android.database.sqlite.SQLiteDatabase
import java.io.File
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.storage.database.DatabaseHandler
import net.ralnetra.raysurvey.ui.main.ActivityMap
import org.robolectric.shadows.ShadowEnvironment

/** Steps the tests of the data jobs share: the app started as its user starts it, and the main menu. */
fun AppDriver.openMap(): ActivityMap {
    // A new process: the flag a data list leaves for the map (in an object that outlives a test) starts unset.
    net.ralnetra.raysurvey.manager.ApplicationManager.showDataListMenu = false
    launch()
    throughIntro()
    until { top is ActivityMap }
    return top as ActivityMap
}

/** A view of that id is on screen now (no wait). */
fun AppDriver.showing(id: String) = Regex("#$id\\b").containsMatchIn(tree())

/** In the temporary folder, whose path has no capitals (the app lowercases whole export paths). */
private val testStorage: File by lazy {
    File(System.getProperty("java.io.tmpdir"), "raysurvey-storage-" + ProcessHandle.current().pid()).also { dir ->
        Runtime.getRuntime().addShutdownHook(Thread { dir.deleteRecursively() })
    }
}

/**
 * The phone's storage for a test, emptied. The app's folders (FileUtil) are fixed once in a test
 * run, on the storage of the first test that reads them; every later test uses that same folder.
 */
fun deviceStorage(): File {
    ShadowEnvironment.setExternalStorageDirectory(testStorage.toPath())
    val root = File(FileUtil.RAYSURVEY_PATH).parentFile!!
    root.listFiles()?.forEach { it.deleteRecursively() }
    return root
}

/** The main menu, then the rows at these positions (a submenu fills 100 ms after its row is chosen). */
fun AppDriver.mainMenu(vararg rows: Int) = apply {
    click("btn_menu")
    for (row in rows) { click("btn_line", row); settle(200) }
}

/** The open project, as the map's storage holds it. */
val ActivityMap.project: DatabaseHandler get() = viewModel.storageManager.project

/** Rows of a query on a project's database file, each row its columns as text. */
fun rows(file: File, sql: String): List<List<String?>> =
    SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
        db.rawQuery(sql, null).use { c -> generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }.toList() }
    }

fun AppDriver.rows(projectName: String, sql: String) = rows(app.getDatabasePath(projectName), sql)

/** Until a map import has ended: neither its loading nor its saving dialog is left, and [done] holds. */
fun AppDriver.untilSaved(done: () -> Boolean) =
    until { listOf("Loading data from the file", "Saving imported data…").none { "\"$it\"" in tree() } && runCatching(done).getOrDefault(false) }

// The receiver's "No data from the receiver" warning may come at any moment on a busy machine; it is not the job's.
fun AppDriver.toasts(): List<String> = takeLog().filter { it.startsWith("[toast] ") }.map { it.removePrefix("[toast] ") }.filter { it != "No data from the receiver" }

/** The app showed these toasts, in this order, since the log was last taken (another toast a test before left running may show is no part of it). */
fun AppDriver.assertToasts(vararg texts: String) = org.junit.Assert.assertEquals(texts.toList(), toasts().filter { it in texts })
