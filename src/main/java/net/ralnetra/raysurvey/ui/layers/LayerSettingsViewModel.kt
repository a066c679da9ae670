/*
 * Declares a view model that holds no state and has no behaviour.
 */
package net.ralnetra.raysurvey.ui.layers

import androidx.lifecycle.ViewModel

class LayerSettingsViewModel(
) : ViewModel(){

}
