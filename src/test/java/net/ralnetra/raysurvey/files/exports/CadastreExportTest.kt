/*
 * Runs the cadastre exports through the UI under Robolectric and checks the text files they write.
 * start creates and reopens the project "parcel" and stores one measured point, T1. The export
 * helper drives the menu and waits for the share button, and cadastre reads the written file back.
 * T1's latitude and longitude come out as easting 535000.000 and northing 3950000.000 in each
 * expected row, and its height 1200.5 is written as 1200.500.
 */
package net.ralnetra.raysurvey.files.exports

import java.io.File
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.deviceStorage
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.openMap
import net.ralnetra.raysurvey.project
import net.ralnetra.raysurvey.showing
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The cadastre exports of an open cadastre project (UTM 39N), from the main menu's Cadastre rows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class CadastreExportTest {
    private lateinit var standIns: StandIns
    private lateinit var storage: File
    private lateinit var driver: AppDriver

    @Before fun start() {
        standIns = StandIns.start(); storage = deviceStorage(); driver = AppDriver(storage)
        StorageManager.createNewProject(driver.app, "parcel", "", "--NONE--", 32639, true, false)
        val map = driver.openMap()
        map.viewModel.storageManager.reopen("parcel")
        map.project.storePoint(ModelPoint(PointClass.MEASURE).apply { name = "T1"; lat = 35.693293251; lon = 51.386844913; height = 1200.5 })
    }

    @After fun stop() = standIns.stop()

    /**
     * Returns the driver from until, so a caller can chain a click on the dialog that is still
     * open. The helper waits 200 ms after Cadastre opens before a row is clicked by its text.
     */
    private fun export(row: String) = driver.click("btn_menu").click("text=Cadastre").settle(200).click("text=$row").click("text=Export").until { driver.showing("btn_share") }
    /**
     * The expected name joins the project name with the lowercased row title and "export", so "TAM
     * checking" is read from cadastre-parcel-tam checking export.txt. Every line is returned, so a
     * header would show up as an extra element.
     */
    private fun cadastre(name: String) = File(storage, "RaySurvey/Cadastre/cadastre-parcel-$name.txt").readLines()

    @Test
    fun validationExportsGiveEastingNorthingAndHeight() {
        // The first export's dialog is closed with btn_ok before the menu is opened again for the
        // second export.
        export("TAM validation").click("btn_ok")
        export("Transformation polygon validation")

        assertEquals(listOf("T1,535000.000,3950000.000,1200.500"), cadastre("tam validation export"))
        assertEquals(listOf("T1,535000.000,3950000.000,1200.500"), cadastre("transformation polygon validation export"))
    }

    @Test
    fun checkingExportGivesTheCadastreColumnsWithoutAHeader() {
        export("TAM checking")

        // The checking export writes more than these columns, so only the first four are compared;
        // single() fails if a header or a second row is written.
        assertEquals("T1,535000.000,3950000.000,1200.500", cadastre("tam checking export").single().split(',').take(4).joinToString(","))
    }
}
