package net.ralnetra.raysurvey.activities

import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemCheckBox

class ActivityMapOnDeviceStatusReceived3Listener(
    val lambda: ActivityMapOnDeviceStatusReceived3,
    val _viewMessage: CustomDialog,
    private var itemDontShowMessage: ItemCheckBox
) :
    View.OnClickListener {
    /**
     * Closes the dialog, then copies the don't-show-again checkbox state into
     * showBatteryStorageWarning.
     */
    override fun onClick(v: View?) {
        _viewMessage.dismiss()
        lambda.activity.showBatteryStorageWarning = itemDontShowMessage.isChecked
    }
}
