/*
 * Keeps the pager from following the user's finger. Both intercept and touch handling return
 * false, so every gesture is left to other views, while setCurrentItem from code still changes the
 * page.
 */
package net.ralnetra.raysurvey.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that only changes page from code; swipes are ignored.
 */
class NonSwipeAbleViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = false
}
