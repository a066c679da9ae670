/*
 * Singleton function object that inflates the toolbox dialog list binding, passing inflater,
 * optional parent and attach flag unchanged to the generated inflate method.
 */
package net.ralnetra.raysurvey.ui.dialogs.startmenu

import android.view.LayoutInflater
import android.view.ViewGroup
import net.ralnetra.raysurvey.databinding.FragmentToolboxDialogListBinding

internal object MainMenuDialogFragmentInflater
  : (LayoutInflater, ViewGroup?, Boolean) -> FragmentToolboxDialogListBinding {
  override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean)
    = FragmentToolboxDialogListBinding.inflate(inflater, parent, attachToParent)
}
