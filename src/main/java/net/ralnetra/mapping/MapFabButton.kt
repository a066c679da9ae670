/*
 * Wraps a mini floating action button from the clans FAB library behind CustomMapView, passing
 * listener, alpha, icon, color and enabled state straight to it. MapFabMenu.addFab relies on view
 * returning that same button.
 */
package net.ralnetra.mapping

import android.content.Context
import android.view.View

import com.github.clans.fab.FloatingActionButton

class MapFabButton(context: Context) : CustomMapView {
    private val mFab: FloatingActionButton = FloatingActionButton(context).apply {
        buttonSize = FloatingActionButton.SIZE_MINI
    }

    fun setOnClickListener(l: View.OnClickListener?) {
        mFab.setOnClickListener(l)
    }

    fun setAlpha(alpha: Float) {
        mFab.alpha = alpha
    }

    fun setImageResource(resId: Int) {
        mFab.setImageResource(resId)
    }

    /**
     * Normal and pressed colors are set to the same resource, so a press shows no color change.
     */
    fun setColorResId(resId: Int) {
        mFab.setColorNormalResId(resId)
        mFab.setColorPressedResId(resId)
    }

    override val view: View
        get() = mFab

    fun setEnabled(enable: Boolean) {
        mFab.isEnabled = enable
    }
}
