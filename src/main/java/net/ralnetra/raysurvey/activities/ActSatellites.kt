/*
 * Shows live satellite status from the connected Bluetooth device on three tabbed pages: a table
 * of tracked satellites, a bar chart of two signal values per satellite, and a sky plot. Each page
 * fragment hands its widgets to the activity through getPagerViews when its view is created, then
 * calls update, which replays the last MsgSatellite message. Incoming messages arrive in
 * onSatelliteDataReceived. They are split into parallel per-satellite lists, which then drive
 * setupBarChart, setupTable and setupSkyPlot in turn. A progress dialog, shown at start only while
 * a connection exists, is closed by the first message that gets drawn.
 */
package net.ralnetra.raysurvey.activities

import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.google.android.material.tabs.TabLayout

import dagger.hilt.android.AndroidEntryPoint

import net.obnevik.ui.Toasty
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnIroTrackingChanged
import net.ralnetra.raysurvey.bluetooth.PositionStat
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.views.SatelliteView

import ralnetra.com.irobluetoothconnector.messages.status.MsgSatellite

//this activity uses an external library for implementing bar chart: MPAndroidChart
@AndroidEntryPoint
class ActSatellites : Hilt_ActSatellites(), OnIroTrackingChanged {

    /**
     * View references filled in by getPagerViews once each page fragment inflates its layout; they
     * stay null until then, and every use goes through a safe call.
     */
    var mBarChart: BarChart? = null
    var mTrackingTable: TableLayout? = null
    var mSatelliteBarChartTitle: TextView? = null
    var mSatelliteBarChartSatelliteNumber: TextView? = null
    var mSatelliteView: SatelliteView? = null
    private var itemHelp : MenuItem? = null
    /**
     * Parallel lists with one entry per satellite, in the order of MsgSatellite.satelliteArray, so
     * index i in each list is the same satellite; onSatelliteDataReceived replaces all six on
     * every drawn message.
     */
    var mSystemTypeValues: MutableList<String>? = null
    var mSignalValues1: MutableList<Float>? = null
    var mSignalValues2: MutableList<Float>? = null
    var mAzimuthValues: MutableList<Int>? = null
    var mElevationValues: MutableList<Int>? = null
    var mNumberValues: MutableList<Int>? = null
    /**
     * Newest message received, kept so update() can fill pages whose views are created after the
     * message arrived.
     */
    private var lastData: MsgSatellite? = null
    private var progressDialog: CustomProgressDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_satellites)

        setTitle(R.string.satellites)
        // The spinner can be cancelled with back but not by touching outside it; when there is no
        // connection it is not shown, and a warning toast appears instead.
        progressDialog = CustomProgressDialog(this).apply {
            setStyle(ProgressDialog.STYLE_SPINNER)
            setMessage(getString(R.string.please_wait))
            setCanceledOnTouchOutside(false)
            setCancelable(true)

        }
        if (MyBluetoothService.getInstance().isConnected){
            progressDialog?.justShow()
        }else {
            toastLong(
                this, R.string.disconnect_ant_msg,
                Toasty.Type.WARNING
            )
        }

        val actionBar: androidx.appcompat.widget.Toolbar = findViewById(R.id.toolbar_top)
        setSupportActionBar(actionBar)
        actionBar.setNavigationIcon(R.drawable.ic_round_arrow_back_24)
        // The toolbar's back arrow behaves like the system back button.
        actionBar.setNavigationOnClickListener { onBackPressed() }

        setupUI()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)
        // The shared menu's first item is reused as the help entry.
        itemHelp = menu.findItem(R.id.menu_item1)
        itemHelp?.apply {
            setIcon(R.drawable.ic_help)
            setTitle(R.string.help)
            isVisible = true
            isEnabled = true
        }


        return true
    }
    /**
     * Returns true for every item, so no selection is passed on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        if (id == itemHelp?.itemId) {
            startHelpActivity(this, "setting-1")
        }

        return true
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so the activity is registered with
        // ApplicationManager only while it is started.
        ApplicationManager.register(this)
    }

    override fun onStop() {
        super.onStop()
        ApplicationManager.unregister(this)
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left attached to a destroyed
        // activity.
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroy()
    }

    private fun setupUI() {
        val locale = ApplicationManager.locale
        val tabLayout = findViewById<TabLayout>(R.id.activity_satellite_tab_layout)
        // Tabs are added only when the layout has none; the resulting tab count then sets the
        // adapter's page count.
        if (tabLayout.tabCount == 0) {
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.title_fragment_satellite_tracking_table_tab).uppercase(locale)))
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.title_fragment_satellite_tracking_graph_tab).uppercase(locale)))
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.title_fragment_satellite_sky_plot_tab).uppercase(locale)))
            tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        }

        val viewPager = findViewById<ViewPager>(R.id.activity_satellite_pager)
        val adapter = PagerAdapter(supportFragmentManager, tabLayout.tabCount)
        viewPager.adapter = adapter
        // Two listeners keep pager and tabs in step: swiping moves the tab indicator, and tapping
        // a tab moves the pager.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Page count comes from the tab count passed in, so pages and tabs stay aligned.
     */
    inner class PagerAdapter(fm: FragmentManager, private val mNumOfTabs: Int) : FragmentStatePagerAdapter(fm) {
        override fun getItem(to: Int): Fragment {
            // Positions 0, 1 and 2 match the tab order; any other position gets an empty Fragment.
            when (to) {
                0 -> return SatelliteTrackingTableFragment()
                1 -> return SatelliteTrackingGraphFragment()
                2 -> return SatelliteSkyPlotFragment()
            }
            return Fragment()
        }
        override fun getCount(): Int {
            return mNumOfTabs
        }
    }

    /**
     * While the graph page has not bound its title view, the message is only stored for update()
     * to replay later. Once the title exists, the dialog is closed, the lists are rebuilt and all
     * three pages are redrawn, so the table and sky plot also wait for the graph page.
     */
    override fun onSatelliteDataReceived(satelliteData: MsgSatellite) {
        if(mSatelliteBarChartTitle == null){
            lastData = satelliteData
            return
        }

        // Dropping the reference after dismissal means the dialog is closed at most once, on the
        // first drawn message.
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
            progressDialog = null

        }
        lastData = satelliteData

        mSystemTypeValues = mutableListOf()
        mSignalValues1 = mutableListOf()
        mSignalValues2 = mutableListOf()
        mAzimuthValues = mutableListOf()
        mElevationValues = mutableListOf()
        mNumberValues = mutableListOf()

        for (sv in satelliteData.satelliteArray) {
            mSystemTypeValues?.add(sv.satelliteName)
            mAzimuthValues?.add(sv.azimuth)
            mElevationValues?.add(sv.elevation)
            mNumberValues?.add(sv.prn)
            mSignalValues1?.add(sv.snr1)
            mSignalValues2?.add(sv.snr2 )
        }

        // Counts are passed in the order GPS, GLONASS, BeiDou, Galileo, which the format string's
        // placeholders must follow.
        mSatelliteBarChartTitle?.text = getString(R.string.satellite_numbers_format,
            satelliteData.gpsCount,
            satelliteData.gloCount,
            satelliteData.bdsCount,
            satelliteData.galCount
        )
        setupBarChart()
        setupTable()
        setupSkyPlot(satelliteData)
    }

    /**
     * Replays the stored message. Each fragment calls this after binding its views, so a newly
     * created page shows current data at once.
     */
    private fun update() {
        if (lastData != null) {
            onSatelliteDataReceived(lastData!!)
        }
    }

    /**
     * Section numbers are 1 for the table, 2 for the bar chart and 3 for the sky plot, one higher
     * than the pager position. The chart's look is set once here, not on each update.
     */
    fun getPagerViews(page: View, sectionNumber: Int) {
        when (sectionNumber) {
            1 -> mTrackingTable = page.findViewById(R.id.fragmentSatelliteTable)
            2 -> {
                mBarChart = page.findViewById(R.id.fragmentSatelliteBarChart)
                mBarChart?.setPinchZoom(false)
                mBarChart?.setDrawBarShadow(false)
                mBarChart?.setDrawGridBackground(false)

                mBarChart?.axisRight?.isEnabled = false
                mBarChart?.setDescription("")
                val legend = mBarChart?.legend
                legend?.position = Legend.LegendPosition.RIGHT_OF_CHART_INSIDE

                val xAxis = mBarChart?.xAxis
                xAxis?.position = XAxis.XAxisPosition.BOTTOM
                xAxis?.setSpaceBetweenLabels(1)
                xAxis?.textSize = 8.0f

                mSatelliteBarChartTitle = page.findViewById(R.id.fragmentSatelliteBarChartTitle)
                mSatelliteBarChartSatelliteNumber = page.findViewById(R.id.fragmentSatelliteNumber)
            }
            3 -> {
                mSatelliteView = page.findViewById(R.id.satelliteView1)
                // Screen size is converted from pixels to dp by dividing by density, e.g. 1080 x
                // 2340 px at density 3.0 gives 360 x 780 dp. The full screen size is then passed
                // to the sky plot.
                val metrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(metrics)
                val widthPixels = metrics.widthPixels
                val heightPixels = metrics.heightPixels
                val scaleFactor = metrics.density

                val widthDp = widthPixels.toFloat() / scaleFactor
                val heightDp = heightPixels.toFloat() / scaleFactor
                mSatelliteView?.setSize(widthDp, heightDp)
            }
        }
    }

    /**
     * Builds one axis label per satellite plus two grouped bars at x index i. The first set comes
     * from mSignalValues1 and the second from mSignalValues2, for satellites of every system
     * despite the variable names.
     */
    private fun setupBarChart() {
        val xVals = mutableListOf<String>()
        val yValsGps = mutableListOf<BarEntry>()
        val yValsGlonass = mutableListOf<BarEntry>()

        mSystemTypeValues?.let { systemTypes ->
            for (i in systemTypes.indices) {
                var systemType = systemTypes[i]
                // GLONASS and GALILEO are remapped because their own first letters would not give
                // the one-letter prefixes R and E.
                if (systemType == "GLONASS") {
                    systemType = "R"
                }
                if (systemType == "GALILEO") {
                    systemType = "E"
                }
                // The label is the first letter plus the number padded to two digits, e.g. GPS
                // with number 5 gives G05 and GLONASS with 12 gives R12; if the number list is
                // missing, 00 is used.
                val strSVN = systemType.substring(0, 1) + String.format("%02d", mNumberValues?.get(i) ?: 0)
                xVals.add(strSVN)

                mSignalValues1?.get(i)?.let { snr1 ->
                    yValsGps.add(BarEntry(snr1, i))
                }
                mSignalValues2?.get(i)?.let { snr2 ->
                    yValsGlonass.add(BarEntry(snr2, i))
                }
            }
        }

        val setGps = BarDataSet(yValsGps, getString(R.string.fragment_satellite_gps_l1))
        setGps.color = Color.rgb(0, 0, 180)
        setGps.setDrawValues(false)

        val setGlonass = BarDataSet(yValsGlonass, getString(R.string.fragment_satellite_gps_l2))
        setGlonass.color = Color.rgb(183, 0, 0)
        setGlonass.setDrawValues(false)
        // add bar data sets
        val dataSets: MutableList<BarDataSet> = mutableListOf()
        dataSets.add(setGps)
        dataSets.add(setGlonass)

        val data = BarData(xVals, dataSets)
        // Sets the space between the groups of two bars; invalidate below forces the chart to
        // redraw with the new data.
        data.groupSpace = 3f

        mBarChart?.data = data
        mBarChart?.invalidate()
    }

    /**
     * New rows are inserted right after the two header rows, pushing the previous message's rows
     * below them; those old rows are then removed.
     */
    private fun setupTable() {
        mSystemTypeValues?.let { systemTypes ->
            for (i in systemTypes.indices) {
                val tr = TableRow(this)
                val prnView = TextView(this)
                val aziView = TextView(this)
                val elevView = TextView(this)
                val signalView = TextView(this)
                val signalView2 = TextView(this)
                val typeView = TextView(this)
                mNumberValues?.let {
                    prnView.text = it[i].toString()
                }
                tr.addView(prnView)
                mAzimuthValues?.let {
                    aziView.text = it[i].toString()
                }
                tr.addView(aziView)
                mElevationValues?.let {
                    elevView.text = it[i].toString()
                }
                tr.addView(elevView)
                mSignalValues1?.let {
                    signalView.text = it[i].toString()
                    tr.addView(signalView)
                }
                mSignalValues2?.let {
                    signalView2.text = it[i].toString()
                    tr.addView(signalView2)
                }
                typeView.text = systemTypes[i]
                tr.addView(typeView)
                // Index 2 + i keeps the header rows at 0 and 1 and puts the new rows in satellite
                // order ahead of the old ones.
                mTrackingTable?.addView(tr, 2 + i)
            }

            // Drop the rows left over after the two header rows and the new rows
            var removeChildren = mTrackingTable?.childCount ?: 0
            // Example: 5 old rows and 3 satellites give 2 + 5 + 3 = 10 children, so 10 - 5 = 5
            // views are removed starting at index 5, leaving 2 headers and the 3 new rows.
            if (removeChildren > systemTypes.size + 2) {
                removeChildren -= (systemTypes.size + 2)
                mTrackingTable?.removeViews(2 + systemTypes.size, removeChildren)
            }

            mTrackingTable?.invalidate()
            mTrackingTable?.refreshDrawableState()
        }
    }

    private fun setupSkyPlot(info: MsgSatellite) {
        mSatelliteView?.updateData(info)
    }

    /**
     * Inflates the table page, passes it to the activity as section 1, then asks for a replay of
     * the last message.
     */
    class SatelliteTrackingTableFragment : Fragment() {
        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val temp = inflater.inflate(R.layout.fragment_satellite_tracking_table, container, false)
            val activity = activity as ActSatellites?
            activity?.getPagerViews(temp, 1)
            (getActivity() as ActSatellites?)?.update()
            return temp
        }
    }

    class SatelliteTrackingGraphFragment : Fragment() {
        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val temp = inflater.inflate(R.layout.fragment_satellite_tracking_graph, container, false)
            val activity = activity as ActSatellites?
            activity?.getPagerViews(temp, 2)
            (getActivity() as ActSatellites?)?.update()
            return temp
        }
    }

    /**
     * Besides binding section 3, wires four checkboxes that pass their checked state to the sky
     * plot's setters for GPS, GLONASS, Galileo and BeiDou.
     */
    class SatelliteSkyPlotFragment : Fragment() {
        private var satelliteView: SatelliteView? = null
        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val temp = inflater.inflate(R.layout.fragment_satellite_sky_plot, container, false)
            val activity = activity as ActSatellites?

            activity?.getPagerViews(temp, 3)
            (getActivity() as ActSatellites?)?.update()

            // Looked up in this page's own view so the checkbox listeners do not depend on the
            // activity's field.
            satelliteView = temp.findViewById(R.id.satelliteView1)

            temp.findViewById<CheckBox>(R.id.chb_gps).setOnCheckedChangeListener { _, b ->
                satelliteView?.setSatGps(b)
            }

            temp.findViewById<CheckBox>(R.id.chb_glonass).setOnCheckedChangeListener { _, b ->
                satelliteView?.setSatGlonass(b)
            }

            temp.findViewById<CheckBox>(R.id.chb_galileo).setOnCheckedChangeListener { _, b ->
                satelliteView?.setSatGalileo(b)
            }
            temp.findViewById<CheckBox>(R.id.chb_beidou).setOnCheckedChangeListener { _, b ->
                satelliteView?.setSatBeidou(b)
            }

            return temp
        }
    }

    /**
     * This screen does not use the other tracking callbacks, so they are left empty.
     */
    override fun onPositionStatusChanged(stat: PositionStat) {}
    override fun onNavModeChanged(newNavMode: Int) {}
    override fun onSatelliteChanged(gps: Int, gal: Int, glo: Int, bds: Int, total: Int) {}

}
