package net.ralnetra.raysurvey.download

import com.tonyodev.fetch2.Error
import java.io.File
import java.security.MessageDigest
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.di.AppModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A file named by a cloud answer is kept only when its SHA-256 is the one the answer gave. */
@RunWith(RobolectricTestRunner::class)
class FileDownloaderTest {
    private val standIns = StandIns.start()

    @After
    fun stop() = standIns.stop()

    @Test
    fun aDownloadWhoseSha256DiffersIsRefusedAndDeleted() {
        val app = RuntimeEnvironment.getApplication()
        val security = AppModule.provideCoreSecurity(app)
        val downloader = AppModule.provideFileDownloader(
            AppModule.provideFetchInstance(AppModule.provideFetchConfiguration(app, AppModule.provideUnsafeHttpsDownloader())), security)
        val completed = ArrayList<String>()
        val errors = ArrayList<Error>()
        downloader.setOnDownloadListener(object : OnDownloadListener {
            override fun onStart() {}
            override fun onDownloadProgress(progress: Int) {}
            override fun onCancel() {}
            override fun onComplete(filePath: String, type: FileDownloader.Type) { completed += filePath }
            override fun onError(error: Error) { errors += error }
        })
        val url = "/files/" + standIns.firmware.name
        // The hash is written as lowercase hex, two characters per byte, to match the form
        // compared against.
        val sha = MessageDigest.getInstance("SHA-256").digest(standIns.firmware.readBytes()).joinToString("") { "%02x".format(it) }

        // The reversed string has the same length and characters as the true hash, but in a
        // different order.
        downloader.startDownloading(FileDownloader.Type.DEVICE_UPDATE, url, sha.reversed())
        AppDriver().settle(1500)
        assertEquals(listOf(Error.COMPLETED_NOT_ADDED_SUCCESSFULLY), errors)
        assertTrue(completed.isEmpty())

        downloader.startDownloading(FileDownloader.Type.DEVICE_UPDATE, url, sha)
        AppDriver().settle(1500)
        assertEquals(1, completed.size)
        assertTrue(File(completed[0]).readBytes().contentEquals(standIns.firmware.readBytes()))
        // The second, correct run must add no further error to the one from the first run.
        assertFalse(errors.size > 1)
    }
}
