/*
 * Builds a three-page pager in which every page inflates the same item layout and shows a slide
 * section chosen by position. instantiateItem adds each page's root view to the container and
 * returns that view as the page key, which isViewFromObject matches by equality and destroyItem
 * removes. initDots adds one indicator button per page.
 */
package net.ralnetra.raysurvey.ui.update.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.UpdateViewpagerItemBinding
import net.ralnetra.raysurvey.utils.getPx

class UpdatePagerAdapter(val context: Context) : PagerAdapter() {
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return 3
    }

    override fun getPageWidth(position: Int): Float {
        return 1f
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val binding = bindItem(context)
        // Position 0 matches no branch, so the layout's own visibility settings stand; position 1
        // shows the second section but leaves the third untouched.
        when (position) {
            1 -> {
                binding.clSlide1.visibility = View.GONE
                binding.clSlide2.visibility = View.VISIBLE
            }
            2 -> {
                binding.clSlide1.visibility = View.GONE
                binding.clSlide2.visibility = View.GONE
                binding.clSlide3.visibility = View.VISIBLE
            }
        }

        container.addView(binding.root)
        return binding.root



    }

    private fun bindItem(context: Context): UpdateViewpagerItemBinding {
        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return UpdateViewpagerItemBinding.inflate(inflater)
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The cast needs the item layout's root to be a ConstraintLayout, or it throws.
        container.removeView(obj as ConstraintLayout)
    }

    fun initDots(linearlayout: LinearLayout) {
        for (n in 0 until count) {
            // Make the dot button.
            val dp12 = getPx(12)
            val dp5 = getPx(5)
            val img = ImageButton(context)
            // The tag holds the index of the page this dot stands for.
            img.setTag(n)
            img.setImageResource(R.drawable.dot_white_selector)
            img.setBackgroundResource(0)
            img.setPadding(dp5, dp5, dp5, dp5)
            img.setLayoutParams(LinearLayout.LayoutParams(dp12 * 2, dp12 * 2))
            // Only the first dot starts out selected.
            if (n == 0) img.isSelected = true
            linearlayout.addView(img)
        }
    }
}
