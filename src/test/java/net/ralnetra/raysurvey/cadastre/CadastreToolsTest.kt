/*
 * Drives the app through a cadastre project to check that the NMEA log row writes an encrypted
 * file whose decrypted CSV holds the stored point in projected coordinates. A project is created
 * with EPSG 32639 (WGS84 / UTM 39N), the map is opened, the store is reopened on that project and
 * a point is stored. The menu path is then walked until the share button shows, which the test
 * treats as the sign that the file is on disk.
 */
package net.ralnetra.raysurvey.cadastre

import java.io.File
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.deviceStorage
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.openMap
import net.ralnetra.raysurvey.project
import net.ralnetra.raysurvey.showing
import net.ralnetra.raysurvey.security.AESCryptData
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class CadastreToolsTest {
    private val standIns = StandIns.start()

    @After fun stop() = standIns.stop()

    /** A point measured in a cadastre project leaves an encrypted record; the NMEA log row writes them into an encrypted file. */
    @Test
    fun nmeaLogOfACadastreProjectIsWrittenEncrypted() {
        val storage = deviceStorage()
        val driver = AppDriver(storage)
        StorageManager.createNewProject(driver.app, "parcel", "", "--NONE--", 32639, true, false)
        val map = driver.openMap()
        // Reopened on "parcel" before the point is stored, so the point goes into the project just
        // created.
        map.viewModel.storageManager.reopen("parcel")
        map.project.storeCadastreData(ModelPoint(PointClass.MEASURE).apply { name = "T1"; lat = 35.693293251; lon = 51.386844913; height = 1200.5 })
        // settle(200) lets the Cadastre submenu open before its row is tapped; until blocks until
        // the share button appears.
        driver.click("btn_menu").click("text=Cadastre").settle(200).click("text=NMEA log").until { driver.showing("btn_share") }

        val log = File(storage, "RaySurvey/Cadastre/cadastre-parcel-ssbr-log.ray")
        // The file is decrypted into a plain copy next to it, and that copy's lines are read back
        // for the checks below.
        val plain = File(storage, "log.csv").also { AESCryptData.decryptFile(log, it) }.readLines()
        // The raw first line must differ from the decrypted header, so the file on disk is not
        // plain CSV.
        assertNotEquals(plain[0], log.readLines().firstOrNull())
        assertEquals("name,E,N,height", plain[0].split(',').take(4).joinToString(","))
        // Worked number: latitude 35.693293251 and longitude 51.386844913 fall at E 535000, N
        // 3950000 in zone 39N, written with three decimals; only the first four columns are
        // compared.
        assertEquals("T1,535000.000,3950000.000,1200.500", plain[1].split(',').take(4).joinToString(","))
    }
}
