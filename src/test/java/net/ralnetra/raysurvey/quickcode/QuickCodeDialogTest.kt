package net.ralnetra.raysurvey.quickcode

import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class QuickCodeDialogTest {
    private val standIns = StandIns.start()

    @After
    fun stop() = standIns.stop()

    @Test
    fun addCode() {
        val d = AppDriver().launch(".ui.main.ActivityMap")
        d.click("btn_menu").click("btn_line", 5).settle(300).click("btn_line", 1).settle(300).click("add").settle(300)
        val cb = d.find("item_checkbox") as android.widget.CheckBox
        println("before ${cb.isChecked} clickable=${cb.isClickable} enabled=${cb.isEnabled}")
        val r = cb.performClick()
        println("after performClick=$r ${cb.isChecked}")
        d.settle()
        println("after settle ${cb.isChecked} same=${cb === d.find("item_checkbox")} now=${(d.find("item_checkbox") as android.widget.CheckBox).isChecked}")
        println(d.takeLog())
    }
}
