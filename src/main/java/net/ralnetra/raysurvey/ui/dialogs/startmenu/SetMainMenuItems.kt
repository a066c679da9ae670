/*
 * Sets the menu title, adds the main menu entries to the dialog's adapter in a fixed order, then
 * refreshes it.
 */
package net.ralnetra.raysurvey.ui.dialogs.startmenu

import kotlinx.coroutines.delay
import net.ralnetra.raysurvey.R

internal suspend fun MainMenuDialogFragment.setMainMenuItems(isInitState: Boolean) {

  // Only non-initial calls wait 100 ms first.
  if (!isInitState)
    delay(100)

  binding.tvMenu.text = getString(R.string.menu)
  // main menu items
  adapter.addItem(itemProject!!)
  adapter.addItem(itemDataList!!)
  adapter.addItem(itemDeviceSettings!!)
  adapter.addItem(itemExportData!!)
  adapter.addItem(itemImportData!!)
  adapter.addItem(itemToolsMenu!!)
  adapter.addItem(itemLayersSettings!!)
  // The cadastre entry is added only when enabled.
  if (isCadastre) {
    adapter.addItem(itemCadastre!!)
  }
  adapter.addItem(itemExit!!)
  adapter.updateUI()
}
