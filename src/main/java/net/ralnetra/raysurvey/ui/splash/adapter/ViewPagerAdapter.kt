/*
 * Supplies the splash screen's pages to a ViewPager. For each position it inflates one item
 * layout, fills the picture, text and title from the three resource-ID lists at that index, adds
 * the layout to the container, and returns the root view as the page key. isViewFromObject
 * compares views against that key, and destroyItem removes it. The page count comes from the image
 * list alone, so the text and title lists need at least as many entries. initDots builds one
 * indicator button per page.
 */
package net.ralnetra.raysurvey.ui.splash.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ViewpagerItemBinding
import net.ralnetra.raysurvey.utils.getPx

class ViewPagerAdapter(
    val context: Context,
    val pageImageResId: ArrayList<Int>,
    val pageText: ArrayList<Int>,
    val pageTitle: ArrayList<Int>,
) :    PagerAdapter() {
    override fun getCount(): Int {
        return pageImageResId.size
    }
    /**
     * Because the returned root view is itself the key, a page matches only the view it created.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val binding = bindItem(context)
        binding.viewpagePic.setImageResource(pageImageResId[position])
        binding.viewpageText.text = context.getString(pageText[position])
        binding.viewpageTitle.text = context.getString(pageTitle[position])
        // Only the third page shows the permissions section
        binding.clPermissions.visibility = if (position == 2) View.VISIBLE else View.GONE
        container.addView(binding.root)
        return binding.root
    }
    private fun bindItem(context: Context): ViewpagerItemBinding {
        val viewPagerItem =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return ViewpagerItemBinding.inflate(viewPagerItem)
    }
    /**
     * The cast throws a ClassCastException unless the item layout's root is a ConstraintLayout.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as ConstraintLayout)
    }

    fun initDots(linearlayout: LinearLayout) {
        for (i in 0 until this.count) {
            val dpSize = getPx(12)
            val padding = getPx(5)
            val dots = ImageButton(context)
            // The tag stores the page index, so a tapped or updated dot can be matched to its
            // page.
            dots.tag = i
            dots.setImageResource(R.drawable.dot_white_selector)
            dots.setBackgroundResource(0)
            dots.setPadding(padding, padding, padding, padding)
            // Each button is twice getPx(12) wide and tall, with getPx(5) padding on every side
            // around the selector drawable.
            val lp = LinearLayout.LayoutParams(dpSize * 2, dpSize * 2)
            dots.layoutParams = lp
            // Only the first dot starts selected, matching the pager's initial page.
            if (i == 0) dots.isSelected = true
            linearlayout.addView(dots)
        }
    }

    override fun getPageWidth(position: Int): Float {
        return 1f
    }
}
