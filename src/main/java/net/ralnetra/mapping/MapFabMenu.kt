/*
 * Builds a floating action menu from the fab_menu layout, collects MapFabButton items in it, and
 * replaces the menu icon's toggle animation with a rotation. Tapping the menu button opens or
 * closes it with animation. The icon animation alternates between an open set and a close set, and
 * each set installs the other when it finishes. setEnable collapses and hides the whole menu.
 */
package net.ralnetra.mapping

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu

class MapFabMenu
constructor(context: Context, @DrawableRes private var iconResId: Int = R.drawable.ic_round_keyboard_arrow_up, closeOnTouchOutSide: Boolean = false) : CustomMapView {
    private val mFabMenu: FloatingActionMenu

    companion object {
        const val ANIMATION_DURATION = 200
        const val ANIMATION_ROTATION = 180
    }

    fun close() {
        mFabMenu.close(true)
    }

    init {
        // Inflated with no parent, so the caller has to place view in a layout.
        mFabMenu = LayoutInflater.from(context).inflate(R.layout.fab_menu, null) as FloatingActionMenu
        mFabMenu.setOnMenuButtonClickListener {
            mFabMenu.toggle(true)
        }
        setUpCustomFabMenuAnimation()
        mFabMenu.setClosedOnTouchOutside(closeOnTouchOutSide)
    }

    fun addFab(fab: MapFabButton) {
        // The cast succeeds because MapFabButton.view returns its FloatingActionButton.
        mFabMenu.addMenuButton(fab.view as FloatingActionButton)
    }

    fun setAlpha(alpha: Float) {
        mFabMenu.alpha = alpha
    }

    fun setColorResId(resId: Int) {
        mFabMenu.setMenuButtonColorNormalResId(resId)
        mFabMenu.setMenuButtonColorPressedResId(resId)
    }

    override val view: View
        get() = mFabMenu

    private fun setUpCustomFabMenuAnimation() {
        val openAnimatorSet = AnimatorSet()
        val closeAnimatorSet = AnimatorSet()

        val openAnimator: ObjectAnimator
        val closeAnimator: ObjectAnimator

        closeAnimator = ObjectAnimator.ofFloat(mFabMenu.menuIconView, "rotation",
                ANIMATION_ROTATION.toFloat(),
                0f)

        openAnimator = ObjectAnimator.ofFloat(mFabMenu.menuIconView, "rotation", 0f,
                ANIMATION_ROTATION.toFloat())

        // Both drawables come from the same iconResId, so the end listeners put back the same
        // image after each rotation. Only the rotation angle tells open from closed.
        val plusDrawable = ContextCompat.getDrawable(mFabMenu.context, iconResId)
        mFabMenu.menuIconView.setImageDrawable(plusDrawable)

        // When the open rotation from 0 to 180 degrees ends, the menu is switched to the close set
        // for its next toggle, and the close listener below does the reverse. This hand-off keeps
        // the icon direction in step with the menu state.
        openAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mFabMenu.menuIconView.setImageDrawable(plusDrawable)
                mFabMenu.setIconToggleAnimatorSet(closeAnimatorSet)
            }
        })
        val mapDrawable = ContextCompat.getDrawable(mFabMenu.context, iconResId)

        closeAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mFabMenu.menuIconView.setImageDrawable(mapDrawable)
                mFabMenu.setIconToggleAnimatorSet(openAnimatorSet)
            }
        })
        openAnimatorSet.play(openAnimator)
        closeAnimatorSet.play(closeAnimator)

        openAnimatorSet.duration = ANIMATION_DURATION.toLong()
        closeAnimatorSet.duration = ANIMATION_DURATION.toLong()

        // The menu starts closed, so the first toggle has to run the open set.
        mFabMenu.setIconToggleAnimatorSet(openAnimatorSet)
    }
    fun setEnable(isEnable: Boolean) {
        // Closing before hiding means the menu is collapsed whenever it becomes visible again.
        if (!isEnable) {
            mFabMenu.close(true)
        }

        mFabMenu.visibility = if (isEnable) View.VISIBLE else View.GONE
    }
}
