/*
 * Shows three tabs (current position, baseline and L-band) in a swipeable pager, but closes at
 * once with an error toast when the view model reports no Bluetooth connection. The tab strip and
 * the pager are wired both ways: swiping a page moves the selected tab, and tapping a tab moves
 * the pager. The toolbar's back arrow and the options menu's help item are set up here too. The
 * help item is remembered so that a later selection can be matched against it.
 */
package net.ralnetra.raysurvey.ui.rtk

import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.android.material.tabs.TabLayout

import dagger.hilt.android.AndroidEntryPoint

import net.obnevik.ui.Toasty
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivityRtkBinding
import net.ralnetra.raysurvey.ui.baseline.FragmentBaseline
import net.ralnetra.raysurvey.ui.lband.FragmentLband
import net.ralnetra.raysurvey.ui.position.FragmentPosition
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong

@AndroidEntryPoint
class ActRTK : Hilt_ActRTK<ActivityRtkBinding>(R.string.position_status, ActivityRtkBinding::inflate) {


    /**
     * Scoped to this activity by the viewModels delegate, so it survives configuration changes and
     * is created on first access in bindView.
     */
    private val viewModel: RTKViewModel by viewModels()

    /**
     * Kept from onCreateOptionsMenu so onOptionsItemSelected can compare ids; while it is still
     * null, that comparison with a real id is false and no help opens.
     */
    private var itemHelp: MenuItem? = null


    override fun bindView() {
        // When disconnected, the screen is closed and the return skips all tab, pager and toolbar
        // setup.
        if (!viewModel.isConnectedDevice()) {
            toastLong(this, R.string.disconnect_ant_msg, Toasty.Type.ERROR)
            onBackPressed()
            return
        }

        binding.tabLayout.addTab(
            binding.tabLayout.newTab().setText(R.string.currnet_position)
        )
        binding.tabLayout.addTab(
            binding.tabLayout.newTab().setText(R.string.baseline)
        )

        binding.tabLayout.addTab(
            binding.tabLayout.newTab().setText(R.string.lband)
        )


        binding.tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        // The page count is taken from the tab count, three here, so pages and tabs stay
        // one-to-one.
        val adapter =
            PagerAdapter(supportFragmentManager, binding.tabLayout.tabCount)
        binding.viewPager.adapter = adapter
        binding.viewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                binding.tabLayout
            )
        )
        // Tapping a tab moves the pager; together with the page listener above, this keeps both in
        // step in either direction.
        binding.tabLayout.setOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                binding.viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })


        val toolbar: Toolbar = findViewById(R.id.toolbar_top)!!
        setSupportActionBar(toolbar)

        toolbar.setNavigationIcon(R.drawable.ic_round_arrow_back_24)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)
        val item1: MenuItem = menu.findItem(R.id.menu_item1)
        item1.setIcon(R.drawable.ic_help)
        item1.setTitle(R.string.help)
        item1.isVisible = true
        item1.isEnabled = true
        itemHelp = item1

        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == itemHelp?.itemId) {
            // Every selection is reported as handled, but only the help item triggers an action.
            startHelpActivity(this, "setting-1")
        }
        return true
    }

    class PagerAdapter(
        fm: FragmentManager,
        private var mNumOfTabs: Int
    ) : FragmentStatePagerAdapter(fm) {
        /**
         * Positions 0 to 2 follow the order in which bindView added the tabs; any other position
         * gets an empty Fragment.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> {
                    return FragmentPosition()
                }
                1 -> {
                    return FragmentBaseline()
                }
                2 -> {
                    return FragmentLband()
                }
            }
            return Fragment()
        }

        override fun getCount(): Int {
            return mNumOfTabs
        }
    }
}
