/*
 * Shows the satellite status from the view model on three swipeable pages: a table of tracked
 * satellites, a bar chart of two signal values per satellite, and a sky plot. Each MsgSatellite
 * that arrives is split into parallel lists indexed by satellite position, and the chart, table
 * and sky plot are all rebuilt from those lists. The pager creates the page fragments on demand,
 * and each fragment hands its inflated view back to the activity through getPagerViews and then
 * calls update to replay the last message. A message that arrives before the graph page exists is
 * only stored in lastData and drawn on that replay. Checkboxes on the graph page filter the bar
 * chart, while those on the sky plot page set flags on the satellite view directly.
 */
package net.ralnetra.raysurvey.ui.satelliteview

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
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.google.android.material.card.MaterialCardView
import com.google.android.material.color.MaterialColors
import com.google.android.material.tabs.TabLayout
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import net.obnevik.ui.Toasty
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActSatellitesBinding
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.views.SatelliteView
import ralnetra.com.irobluetoothconnector.messages.status.MsgSatellite

/**
 * The screen is built with the satellites title string and ActSatellitesBinding::inflate. Every
 * page view below is nullable because it exists only after its fragment has called getPagerViews.
 */
@AndroidEntryPoint
class ActSatellites :
    Hilt_ActSatellites<ActSatellitesBinding>(R.string.satellites, ActSatellitesBinding::inflate) {
    private val viewModel: SatellitesViewModel by viewModels()

    /**
     * These are set by getPagerViews as the table, graph and sky plot pages are inflated, and stay
     * null until then.
     */
    private var mTrackingTable: TableLayout? = null
    private var mBarChart: BarChart? = null
    private var mSatelliteView: SatelliteView? = null

    /**
     * graphBeidouCount also serves as the readiness check in satelliteDataReceived: until the
     * graph page has been inflated, incoming data is stored but not drawn.
     */
    private var graphBeidouCount: TextView? = null
    private var graphGpsCount: TextView? = null
    private var graphGalileoCount: TextView? = null
    private var graphGlonassCount: TextView? = null
    private var galileoCount: TextView? = null

    /**
     * These flags choose which systems the bar chart keeps. They start true, so every satellite is
     * charted, and the graph page checkboxes change them. A change is only seen the next time
     * setupBarChart runs.
     */
    private var barGalileo: Boolean = true
    private var barGps: Boolean = true
    private var barGlonass: Boolean = true
    private var barBeidou: Boolean = true
    private var beidouCount: TextView? = null
    private var gpsCount: TextView? = null
    private var glonassCount: TextView? = null

    /**
     * These are parallel lists, so index k in each one describes the same satellite from the
     * message. satelliteDataReceived replaces all of them on every drawn message.
     */
    private var mSystemTypeValues: MutableList<String>? = null
    private var mSignalValues1: MutableList<Float>? = null
    private var mSignalValues2: MutableList<Float>? = null
    private var mAzimuthValues: MutableList<Int>? = null
    private var mElevationValues: MutableList<Int>? = null
    private var mNumberValues: MutableList<Int>? = null
    private var itemHelp: MenuItem? = null
    private var progressDialog: CustomProgressDialog? = null
    /**
     * This holds the most recent message, including one that arrived before the pages were ready.
     * update redraws from it.
     */
    private var lastData: MsgSatellite? = null

    /**
     * The dialog can be closed with back but not by touching outside it. It is shown only while a
     * device is connected; otherwise an error toast is shown instead. LiveData delivers values to
     * this observer only while the activity is at least started.
     */
    override fun bindView() {
        progressDialog = CustomProgressDialog(this).apply {
            setStyle(ProgressDialog.STYLE_SPINNER)
            setMessage(getString(R.string.please_wait))
            setCanceledOnTouchOutside(false)
            setCancelable(true)
        }
        if (viewModel.isConnectedDevice) {
            progressDialog?.justShow()
        } else {
            toastLong(this, R.string.disconnect_ant_msg, Toasty.Type.ERROR)
        }
        viewModel.satellite.observe(this, { data -> satelliteDataReceived(data) })
        setupUI()
    }

    /**
     * The shared menu resource's first item is turned into a visible help entry, and it is kept in
     * itemHelp so clicks can be matched against it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)
        val item = menu.findItem(R.id.menu_item1)
        item.setIcon(R.drawable.ic_help)
        item.setTitle(R.string.help)
        item.isVisible = true
        item.isEnabled = true
        itemHelp = item
        return true
    }

    /**
     * The method returns true for every item, so any selection counts as handled. Only the help
     * item's id opens the help screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.getItemId()
        itemHelp?.let {
            if (id == it.getItemId()) {
                startHelpActivity(this, "setting-1")
            }
        }
        return true
    }

    /**
     * Tabs are added only when the layout has none, so a second call does not duplicate them. The
     * adapter's page count is taken from the tab count, which is three after this block.
     */
    private fun setupUI() {
        if (binding.tabLayout.tabCount == 0) {
            binding.tabLayout.addTab(
                binding.tabLayout.newTab()
                    .setText(
                        getString(R.string.title_fragment_satellite_tracking_table_tab)
                            .uppercase(Locale.ENGLISH)
                    )
            )
            binding.tabLayout.addTab(
                binding.tabLayout.newTab()
                    .setText(
                        getString(R.string.title_fragment_satellite_tracking_graph_tab)
                            .uppercase(
                                Locale.ENGLISH
                            )
                    )
            )
            binding.tabLayout.addTab(
                binding.tabLayout.newTab()
                    .setText(
                        getString(R.string.title_fragment_satellite_sky_plot_tab).uppercase(
                            Locale.ENGLISH
                        )
                    )
            )
            binding.tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        }

        val adapter = PagerAdapter(
            supportFragmentManager,
            binding.tabLayout.tabCount
        )
        binding.viewPager.adapter = adapter
        // Swiping moves the tab indicator, and the tab listener below moves the pager when a tab
        // is tapped, so the two stay in step in both directions.
        binding.viewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                binding.tabLayout
            )
        )
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                binding.viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * The dialog is dismissed before the activity goes away, and may already be null if data
     * arrived earlier.
     */
    override fun onDestroy() {
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroy()
    }

    /**
     * This is called both for live data and for a replay through update. The early return keeps
     * the message so that the graph fragment's update call can draw it once its views exist.
     */
    private fun satelliteDataReceived(satelliteData: MsgSatellite) {
        if (graphBeidouCount == null) { // not all params are initialized yet!
            lastData = satelliteData
            return
        }
        // The first drawn message closes the waiting spinner. Clearing the field means later
        // messages skip this block.
        progressDialog?.apply {
            if (isShowing) {
                progressDialog?.dismiss()
                progressDialog = null
            }
        }
        lastData = satelliteData
        // The lists are rebuilt from scratch on every message, so no values from a previous
        // message remain.
        mSystemTypeValues = ArrayList()
        mSignalValues1 = ArrayList()
        mSignalValues2 = ArrayList()
        mAzimuthValues = ArrayList()
        mElevationValues = ArrayList()
        mNumberValues = ArrayList()
        // Azimuth, elevation and PRN are converted to Int and the two SNR values to Float. Every
        // list gets exactly one entry per satellite, which keeps the indices aligned.
        for (satellite in satelliteData.satelliteArray) {
            mSystemTypeValues?.add(satellite.satelliteName)
            mAzimuthValues?.add(satellite.azimuth.toInt())
            mElevationValues?.add(satellite.elevation.toInt())
            mNumberValues?.add(satellite.prn.toInt())
            mSignalValues1?.add(satellite.snr1.toFloat())
            mSignalValues2?.add(satellite.snr2.toFloat())
        }

        graphBeidouCount?.text = satelliteData.bdsCount.toString()
        graphGpsCount?.text = satelliteData.gpsCount.toString()
        graphGalileoCount?.text = satelliteData.galCount.toString()
        graphGlonassCount?.text = satelliteData.gloCount.toString()
        setupBarChart()
        setupTable()
        setupSkyPlot(satelliteData)
    }

    /**
     * Each fragment calls this after getPagerViews so that a newly created page shows data at once
     * instead of waiting for the next message. Nothing happens while no message has arrived.
     */
    private fun update() {
        lastData?.let {
            satelliteDataReceived(it)
        }
    }

    /**
     * handles the views if the pager call it
     *
     * @param page managerView
     * @param sectionNumber position of the page in manger - starting from 1
     */
    fun getPagerViews(page: View, sectionNumber: Int) {
        // The numbers match the order of PagerAdapter positions plus one: 1 is the table, 2 is the
        // bar chart, and 3 is the sky plot.
        when (sectionNumber) {
            1 -> {
                // tracking - table
                mTrackingTable = page.findViewById(R.id.fragmentSatelliteTable)
            }

            2 -> {
                // tracking - graph
                mBarChart = page.findViewById(R.id.fragmentSatelliteBarChart)
                // Zoom, shadows, grid background, the right axis and the description are turned
                // off. The legend and axis text take the theme's text_color attribute, with black
                // as the fallback.
                mBarChart?.setPinchZoom(false)
                mBarChart?.setDrawBarShadow(false)
                mBarChart?.setDrawGridBackground(false)
                val rightAxis = mBarChart?.axisRight
                rightAxis?.isEnabled = false
                mBarChart?.setDescription("")
                val legend = mBarChart?.legend
                legend?.position = Legend.LegendPosition.RIGHT_OF_CHART_INSIDE
                legend?.textColor = MaterialColors.getColor(
                    this,
                    R.attr.text_color,
                    Color.BLACK
                )
                val xAxis = mBarChart?.xAxis
                mBarChart?.axisLeft?.textColor =
                    MaterialColors.getColor(this, R.attr.text_color, Color.BLACK)
                xAxis?.position = XAxis.XAxisPosition.BOTTOM
                xAxis?.setSpaceBetweenLabels(1)
                xAxis?.textSize = 8f
                xAxis?.textColor = MaterialColors.getColor(
                    this,
                    R.attr.text_color,
                    Color.BLACK
                )

                // Assigning these views is what allows satelliteDataReceived to get past its
                // readiness check.
                graphBeidouCount = page.findViewById(R.id.tv_graph_beidou_count)
                graphGpsCount = page.findViewById(R.id.tv_graph_gps_count)
                graphGalileoCount = page.findViewById(R.id.tv_graph_galileo_count)
                graphGlonassCount = page.findViewById(R.id.tv_graph_glonass_count)
            }

            3 -> {
                // satellite view
                mSatelliteView = page.findViewById(R.id.satelliteView1)
                beidouCount = page.findViewById(R.id.tv_beidou_count)
                gpsCount = page.findViewById(R.id.tv_gps_count)
                galileoCount = page.findViewById(R.id.tv_galileo_count)
                glonassCount = page.findViewById(R.id.tv_glonass_count)
                // The screen size is converted from pixels to density-independent units before
                // being passed to the sky plot. For example, 1080 px at density 2.75 gives about
                // 392.7.
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                val width: Int = displayMetrics.widthPixels
                val height: Int = displayMetrics.heightPixels
                val density: Float = displayMetrics.density
                val widthDPI = width / density
                val heightDPI = height / density
                mSatelliteView?.setSize(widthDPI, heightDPI)
            }
        }
    }

    /**
     * Satellites whose system is unchecked are left out. For each remaining satellite, the chart
     * gets one x label and one bar in each of the two data sets.
     */
    private fun setupBarChart() {
        val xVals = ArrayList<String>()
        val yVals1 = ArrayList<BarEntry>()
        val yVals2 = ArrayList<BarEntry>()
        val itemToRemove = ArrayList<String>()
        if (!barBeidou) {
            itemToRemove.add("BEIDOU") // BEIDOU, GPS, GALILEO, GLONASS
        }
        if (!barGps) {
            itemToRemove.add("GPS")
        }
        if (!barGalileo) {
            itemToRemove.add("GALILEO")
        }
        if (!barGlonass) {
            itemToRemove.add("GLONASS")
        }
        val systemTypes: List<String> = mSystemTypeValues ?: emptyList()
        // positions in the satellite lists of the systems that are shown
        val filteredIndices = systemTypes.indices.filterNot { systemTypes[it] in itemToRemove }
        // i is the position among the kept satellites and becomes the bar's x index, while index
        // reads the parallel lists. For example, if index 1 is filtered out, satellite 2 gets x
        // index 1, so there are no gaps in the chart.
        filteredIndices.forEachIndexed { i, index ->
            var systemType = systemTypes[index]
            // GLONASS becomes "R" and GALILEO becomes "E". Every other name keeps its first
            // letter, so GPS gives "G" and BEIDOU gives "B".
            systemType = if (systemType == "GLONASS") {
                "R"
            } else if (systemType == "GALILEO") {
                "E"
            } else {
                systemType
            }
            // The label is the letter followed by the PRN padded to two digits. For example, GPS
            // with PRN 5 gives "G05", and GLONASS with PRN 12 gives "R12".
            val str = systemType.substring(0, 1) + String.format(
                Locale.ENGLISH,
                "%02d",
                mNumberValues?.get(index) ?: 0
            )
            xVals.add(str)
            mSignalValues1?.let { yVals1.add(BarEntry(it[index], i)) }
            mSignalValues2?.let { yVals2.add(BarEntry(it[index], i)) }
        }
        // The first data set holds the snr1 values in blue and the second holds the snr2 values in
        // red. Both share the same x labels, so each satellite shows as a pair of bars.
        val fragmentSatelliteGPSFDataSet =
            BarDataSet(yVals1, getString(R.string.fragment_satellite_gps_l1))
        fragmentSatelliteGPSFDataSet.setColor(Color.rgb(0, 0, 180))
        fragmentSatelliteGPSFDataSet.setDrawValues(false)
        val fragmentSatelliteGPSZDataSet =
            BarDataSet(yVals2, getString(R.string.fragment_satellite_gps_l2))
        fragmentSatelliteGPSZDataSet.setColor(Color.rgb(183, 0, 0))
        fragmentSatelliteGPSZDataSet.setDrawValues(false)
        val dataSets = ArrayList<BarDataSet>()
        dataSets.add(fragmentSatelliteGPSFDataSet)
        dataSets.add(fragmentSatelliteGPSZDataSet)
        val data = BarData(xVals, dataSets)
        data.setGroupSpace(3f)
        mBarChart?.data = data
        mBarChart?.invalidate()
    }

    /**
     * New rows are inserted from child index 2, which leaves the first two children of the table
     * in place. Any rows beyond that count plus two are then removed.
     */
    private fun setupTable() {
        val mSystemTypeValues = this.mSystemTypeValues ?: return
        val systemSize = mSystemTypeValues.size
        for (i in 0 until systemSize) {
            val newTableRow = TableRow(this)
            val signalTypeText: TextView = TextView(this)
            val systemTypeText: TextView = TextView(this)
            val azimuthText: TextView = TextView(this)
            val elevationText: TextView = TextView(this)
            val signalLevelText: TextView = TextView(this)
            val signalLevel2Text: TextView = TextView(this)
            // Each row's columns are, in order: PRN, azimuth, elevation, snr1, snr2 and the system
            // name.
            mNumberValues?.get(i)?.let { signalTypeText.setText(it.toString()) }
            newTableRow.addView(signalTypeText)
            mAzimuthValues?.get(i)?.let { azimuthText.setText(it.toString()) }
            newTableRow.addView(azimuthText)
            mElevationValues?.get(i)?.let { elevationText.setText(it.toString()) }
            newTableRow.addView(elevationText)
            if (mSignalValues1 != null) {
                mSignalValues1?.get(i)?.let { signalLevelText.setText(it.toString()) }
                newTableRow.addView(signalLevelText)
            }
            if (mSignalValues2 != null) {
                signalLevel2Text.setText(mSignalValues2?.get(i).toString())
                newTableRow.addView(signalLevel2Text)
            }
            systemTypeText.setText(mSystemTypeValues[i])
            newTableRow.addView(systemTypeText)
            // Each new row goes in at i + 2. This pushes the previous message's rows further down
            // instead of overwriting them.
            if (mTrackingTable != null) {
                mTrackingTable?.addView(newTableRow, i + 2)
            }
        }
        var tableSize = 0
        if (this.mTrackingTable != null) {
            tableSize = mTrackingTable!!.getChildCount()
        }
        // For example, if the table held 2 + 10 rows and 7 satellites arrive, it grows to 19
        // children. The 10 old rows, from index 9 onward, are then removed, leaving 9 children.
        if (tableSize > systemSize + 2) {
            mTrackingTable?.removeViews(systemSize + 2, tableSize - (systemSize + 2))
        }
        this.mTrackingTable?.invalidate()
        this.mTrackingTable?.refreshDrawableState()
    }

    /**
     * Nothing is updated until the sky plot page has been inflated. The four per-system counts on
     * that page are refreshed together with the plot.
     */
    private fun setupSkyPlot(info: MsgSatellite) {
        // first we set up satellite view
        mSatelliteView?.let {
            it.updateData(info)
            beidouCount?.text = info.bdsCount.toString()
            gpsCount?.text = info.gpsCount.toString()
            galileoCount?.text = info.galCount.toString()
            glonassCount?.text = info.gloCount.toString()
        }
    }

    /**
     * Pager positions 0, 1 and 2 create the table, graph and sky plot fragments. Any other
     * position gets a blank Fragment.
     */
    inner class PagerAdapter(fm: FragmentManager, private val mNumOfTabs: Int) :
        FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> SatelliteTrackingTableFragment()
                1 -> SatelliteTrackingGraphFragment()
                2 -> SatelliteSkyPlotFragment()
                else -> Fragment()
            }
        }

        override fun getCount(): Int {
            return mNumOfTabs
        }
    }

    /**
     * After inflating the table layout, this fragment registers it as section 1 and replays the
     * last message into it.
     */
    class SatelliteTrackingTableFragment : Fragment() {
        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val view: View = inflater.inflate(
                R.layout.fragment_satellite_tracking_table,
                container, false
            )
            (activity as ActSatellites?)?.getPagerViews(view, 1)
            (activity as ActSatellites?)?.update()
            return view
        }
    }

    /**
     * After inflating the graph layout, this fragment registers it as section 2, which also makes
     * the activity ready to draw. It then replays the last message and wires up the system
     * filters.
     */
    class SatelliteTrackingGraphFragment : Fragment() {
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val view = inflater.inflate(
                R.layout.fragment_satellite_tracking_graph, container, false
            )
            (activity as ActSatellites?)?.getPagerViews(view, 2)
            (activity as ActSatellites?)?.update()
            // The non-null assertions throw if the layout lacks any of these checkboxes or cards.
            val CHBGps: CheckBox = view.findViewById(R.id.chb_gps)!!
            val CHBGlonass: CheckBox = view.findViewById(R.id.chb_glonass)!!
            val CHBGalileo: CheckBox = view.findViewById(R.id.chb_galileo)!!
            val CHBBeidou: CheckBox = view.findViewById(R.id.chb_beidou)!!
            val gpsMaterialCardView: MaterialCardView = view.findViewById(R.id.cardGps)!!
            val glonassMaterialCardView: MaterialCardView = view.findViewById(R.id.cardGlonass)!!
            val galileoMaterialCardView: MaterialCardView = view.findViewById(R.id.cardGalileo)!!
            val beidouMaterialCardView: MaterialCardView = view.findViewById(R.id.cardBeidou)!!
            // make material card clickable
            gpsMaterialCardView.setOnClickListener { CHBGps.isChecked = !CHBGps.isChecked }
            // Tapping a card toggles its checkbox, which fires the change listener below just as a
            // direct tap on the checkbox would.
            glonassMaterialCardView.setOnClickListener {
                CHBGlonass.isChecked = !CHBGlonass.isChecked
            }
            galileoMaterialCardView.setOnClickListener {
                CHBGalileo.isChecked = !CHBGalileo.isChecked
            }
            beidouMaterialCardView.setOnClickListener {
                CHBBeidou.isChecked = !CHBBeidou.isChecked
            }
            // These listeners only set the activity's bar flags, and the chart reflects them on
            // its next rebuild. The safe cast leaves a flag unchanged if the fragment is not
            // attached to an ActSatellites.
            CHBGps.setOnCheckedChangeListener { _, isChecked ->
                (activity as? ActSatellites)?.barGps = isChecked
            }

            CHBGlonass.setOnCheckedChangeListener { _, isChecked ->
                (activity as? ActSatellites)?.barGlonass = isChecked
            }
            CHBGalileo.setOnCheckedChangeListener { _, isChecked ->
                (activity as? ActSatellites)?.barGalileo = isChecked
            }
            CHBBeidou.setOnCheckedChangeListener { _, isChecked ->
                (activity as? ActSatellites)?.barBeidou = isChecked
            }
            return view
        }
    }


    /**
     * Inflating this page registers it as section 3 and replays the last message. The fragment
     * also keeps its own reference to the satellite view so its checkboxes can set the per-system
     * flags on it directly.
     */
    class SatelliteSkyPlotFragment : Fragment() {
        private var satelliteView: SatelliteView? = null;
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val view = inflater.inflate(
                R.layout.fragment_satellite_sky_plot, container, false
            )

            (activity as ActSatellites?)?.getPagerViews(view, 3)
            (activity as ActSatellites?)?.update()
            // This is the same view id that getPagerViews stores in mSatelliteView, so this
            // fragment and the activity work on the same SatelliteView.
            satelliteView = view.findViewById(R.id.satelliteView1)
            val CHBGps: CheckBox = view.findViewById(R.id.chb_gps)!!
            val CHBGlonass: CheckBox = view.findViewById(R.id.chb_glonass)!!
            val CHBGalileo: CheckBox = view.findViewById(R.id.chb_galileo)!!
            val CHBBeidou: CheckBox = view.findViewById(R.id.chb_beidou)!!
            val gpsMaterialCardView: MaterialCardView = view.findViewById(R.id.cardGps)!!
            val glonassMaterialCardView: MaterialCardView = view.findViewById(R.id.cardGlonass)!!
            val galileoMaterialCardView: MaterialCardView = view.findViewById(R.id.cardGalileo)!!
            val beidouMaterialCardView: MaterialCardView = view.findViewById(R.id.cardBeidou)!!
            // make material card clickable
            gpsMaterialCardView.setOnClickListener { CHBGps.isChecked = !CHBGps.isChecked }
            glonassMaterialCardView.setOnClickListener {
                CHBGlonass.isChecked = !CHBGlonass.isChecked
            }
            galileoMaterialCardView.setOnClickListener {
                CHBGalileo.isChecked = !CHBGalileo.isChecked
            }
            beidouMaterialCardView.setOnClickListener {
                CHBBeidou.isChecked = !CHBBeidou.isChecked
            }
            // Each checkbox sets the matching flag on this page's satellite view and does nothing
            // to the activity's bar chart flags.
            CHBGps.setOnCheckedChangeListener { _, isChecked ->
                satelliteView?.satGps = isChecked
            }

            CHBGlonass.setOnCheckedChangeListener { _, isChecked ->
                satelliteView?.satGlonass = isChecked
            }
            CHBGalileo.setOnCheckedChangeListener { _, isChecked ->
                satelliteView?.satGalileo = isChecked
            }
            CHBBeidou.setOnCheckedChangeListener { _, isChecked ->
                satelliteView?.satBeidou = isChecked
            }
            return view
        }
    }
}
