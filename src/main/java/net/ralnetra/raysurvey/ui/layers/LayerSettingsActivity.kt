/*
 * Shows shape files and raster files as two tabs over a view pager whose pages come from the inner
 * adapter, and adds a help entry to the options menu. The tabs and the pager are linked both ways:
 * swiping a page moves the tab selection through the page change listener, and tapping a tab sets
 * the pager's current item. The help item is stored when the menu is created so that later
 * selections can be matched against its id.
 */
package net.ralnetra.raysurvey.ui.layers

import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.tabs.TabLayout
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivityLayersSettingsBinding
import net.ralnetra.raysurvey.ui.base.BaseActivity
import net.ralnetra.raysurvey.utils.startHelpActivity
import java.util.Locale

class LayerSettingsActivity :
    BaseActivity<ActivityLayersSettingsBinding>(
        R.string.layer_settings,
        ActivityLayersSettingsBinding::inflate
    ) {


    /**
     * Set in onCreateOptionsMenu and null until then, so a selection that comes before the menu
     * exists matches no id.
     */
    private var itemHelp: MenuItem? = null

    override fun bindView() {
        setupUI()
    }

    private fun setupUI() {

        // Tabs are added only when there are none yet, so calling bindView again does not add
        // duplicates.
        if (binding.tabLayout.tabCount == 0) {
            binding.tabLayout.apply {
                addTab(binding.tabLayout.newTab().setText(getString(R.string.shape_files).uppercase(Locale.ENGLISH)))
                addTab(binding.tabLayout.newTab().setText(getString(R.string.raster_files).uppercase(Locale.ENGLISH)))
                tabGravity = TabLayout.GRAVITY_FILL
            }
        }


        // The page count is taken from the tab count, so tabs and pages stay equal: two tabs give
        // two pages.
        val adapter =
            PagerAdapter(supportFragmentManager, binding.tabLayout.tabCount)
        binding.viewPager.adapter = adapter
        binding.viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout))
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                binding.viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })


    }


    /**
     * Maps page positions to fragments: 0 is the shape list, 1 is the raster list, and any other
     * position gets a blank Fragment.
     */
    inner class PagerAdapter(
        fm: FragmentManager,
        private var mNumOfTabs: Int
    ) :
        FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> ShapeFilesFragment()
                1 -> RasterFragment()
                else -> Fragment()
            }
        }

        override fun getCount(): Int {
            return mNumOfTabs
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)
        val item = menu.findItem(R.id.menu_item2)
        item.setIcon(R.drawable.ic_help)
        item.setTitle(R.string.help)
        item.isVisible = true
        item.isEnabled = true
        itemHelp = item
        return true
    }

    /**
     * Returns true for every item, so every selection is reported as handled. Only the help item
     * starts an action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == itemHelp?.itemId) {
            startHelpActivity(this, "help-shape-raster")
        }
        return true
    }

}
