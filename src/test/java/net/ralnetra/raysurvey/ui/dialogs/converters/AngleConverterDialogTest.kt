/*
 * Opens the angle converter through the map's menu and checks conversions between DMS, decimal
 * degrees and radians. convert types an angle, presses Calculate and reads the two result fields.
 * format picks the input format from the field's end icon. Bad input shows a toast, which the test
 * reads from the driver's log, and the last result stays on screen.
 */
package net.ralnetra.raysurvey.ui.dialogs.converters

import android.widget.TextView
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.StandIns
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Main menu → Tools → Angle converter, on the map. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class AngleConverterDialogTest {
    private val standIns = StandIns.start()

    @After
    fun stop() = standIns.stop()

    private val d = AppDriver()

    /**
     * The test taps row 5 of the menu, then row 2 of the submenu. Each settle lets the next menu
     * appear before it is tapped.
     */
    private fun open() = d.launch(".ui.main.ActivityMap")
        .click("btn_menu").click("btn_line", 5).settle(300).click("btn_line", 2).settle(300)

    private fun convert(angle: String): List<String> {
        d.type("item_edit", angle).click("text=Calculate")
        return (0..1).map { (d.find("item_caption2", it) as TextView).text.toString() }
    }

    private fun format(label: Int) = d.click("text_input_end_icon").settle(300).click("text=" + d.app.getString(label)).settle(300)

    @Test
    fun dmsToDecimalAndRadians() {
        open()
        // 10°30′45″ is 10 + 30/60 + 45/3600 = 10.5125 degrees, and 10.5125 × π / 180 ≈
        // 0.1834777376 radians.
        assertEquals(listOf("10.51250000", "0.1834777376"), convert("10°30′45″"))
        // The sign applies to the whole angle.
        assertEquals("-10.50000000", convert("-10°30′00″")[0])
    }

    @Test
    fun malformedDmsIsRefused() {
        open()
        convert("10°30′45″")
        // In DMS format, minutes over 59, a missing seconds mark and a plain decimal are each
        // refused.
        for (bad in listOf("10°75′00″", "10°30′45", "10.5")) {
            // Takes and clears the log, so the check below sees only this input's toast.
            d.takeLog()
            assertEquals("$bad keeps the last result", listOf("10.51250000", "0.1834777376"), convert(bad))
            assertTrue(bad, d.takeLog().contains("[toast] " + d.app.getString(R.string.invalid_dms)))
        }
    }

    @Test
    fun decimalAndRadiansToDms() {
        open()
        format(R.string.decimal_format)
        // Seconds that round to 60 carry into the minutes, and those into the degrees.
        assertEquals("11°0′0.0000″", convert("10.99999999")[0])
        // The sign goes on the whole angle, also when the degree is 0.
        assertEquals("-33°45′9.0000″", convert("-33.7525")[0])
        // -0.5 degrees is 0°30′, and the minus sign has to be written on the 0°.
        assertEquals("-0°30′0.0000″", convert("-0.5")[0])
        format(R.string.radian_format)
        // 0.5π radians is 90°, and the second field shows it in decimal degrees.
        assertEquals(listOf("90°0′0.0000″", "90.00000000"), convert("0.5π"))
    }
}
