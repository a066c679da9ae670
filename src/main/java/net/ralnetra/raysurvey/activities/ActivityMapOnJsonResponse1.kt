package net.ralnetra.raysurvey.activities

import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemCheckBox

class ActivityMapOnJsonResponse1(
    private val activity: ActivityMap,
    private val _repeatCheck: ItemCheckBox,
    private val _viewMessage: CustomDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A checked repeat box turns off later IRO version checks; unchecked keeps them on.
        activity.checkIroVersion = !_repeatCheck.isChecked
        _viewMessage.dismiss()
    }

}
