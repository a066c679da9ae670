/*
 * Displays the current position as a list of rows in three groups separated by dividers: latitude,
 * longitude and ground height; UTM zone, easting and northing; navigation mode and horizontal and
 * vertical RMS. The row objects are built once and added to a DataAdapter, and the fragment keeps
 * references to them. Observers of the view model's position, navMode and sigma streams then
 * rewrite each row's second caption in place. setupUI must run before any observe call, because
 * the observers update rows that setupUI creates.
 */
package net.ralnetra.raysurvey.ui.position

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.items.ItemDivider
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.DefaultListBinding
import net.ralnetra.raysurvey.manager.AntHeightManager
import net.ralnetra.raysurvey.utils.StringFormatUtils

@AndroidEntryPoint
class FragmentPosition : Hilt_FragmentPosition<DefaultListBinding>(DefaultListBinding::inflate) {
    private val viewModel: PositionViewModel by viewModels()

    private var mAdapter: DataAdapter? = null

    private var itemLat: ItemTextView? = null
    private var itemLon: ItemTextView? = null
    private var itemH: ItemTextView? = null

    private var itemNav: ItemTextView? = null
    private var itemHRMS: ItemTextView? = null
    private var itemVRMS: ItemTextView? = null

    private var itemUtmZone: ItemTextView? = null
    private var itemEasting: ItemTextView? = null
    private var itemNorthing: ItemTextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter = DataAdapter()
        binding.recyclerView.setHasFixedSize(false)
        binding.recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
        binding.recyclerView.setAdapter(mAdapter)
        setupUI()
        // Each position update reformats the geographic, height and projected rows together
        // through setPosition.
        viewModel.position.observe(viewLifecycleOwner) { data ->
            setPosition(data.lat, data.lon, data.height)
        }

        viewModel.navMode.observe(viewLifecycleOwner) {
            itemNav?.setCaption_2(StringFormatUtils.getNavMode(it))
            mAdapter?.updateUI()
        }

        // The first value of sigma fills the HRMS row and the second fills the VRMS row. Each is
        // rounded to three decimals with Locale.ENGLISH, so the separator is a dot on every device
        // locale, for example 0.01234 becomes "0.012".
        viewModel.sigma.observe(viewLifecycleOwner) { sigma ->
            val hrms = String.format(Locale.ENGLISH, "%.3f", sigma.first)
            itemHRMS?.setCaption_2(hrms)
            val vrms = String.format(Locale.ENGLISH, "%.3f", sigma.second)
            itemVRMS?.setCaption_2(vrms)
        }
    }

    /**
     * Rows start with the placeholders "0" or "-" until the first observed value arrives. The
     * order of addItem calls is the display order.
     */
    private fun setupUI() {
        itemLat = ItemTextView(getString(R.string.latitude), "0", false, true)
        itemLon = ItemTextView(getString(R.string.longitude), "0", false, true)
        itemH = ItemTextView(getString(R.string.height), "0", false, true)

        val mapUtils = MapUtils()
        // The zone is derived once from viewModel.spatialReference and is not refreshed by later
        // position updates.
        itemUtmZone = ItemTextView(
            getString(R.string.utm_zone),
            mapUtils.getUtmZoneNumberById(viewModel.spatialReference).toString(), false, true
        )
        itemEasting = ItemTextView(getString(R.string.easting), "0", false, true)
        itemNorthing = ItemTextView(getString(R.string.northing), "0", false, true)

        itemNav = ItemTextView(getString(R.string.nav_mode), "-", false, true)
        itemHRMS = ItemTextView(getString(R.string.hrms), "-", false, true)
        itemVRMS = ItemTextView(getString(R.string.vrms), "-", false, true)

        mAdapter?.addItem(itemLat as BaseHolder)
        mAdapter?.addItem(itemLon as BaseHolder)
        mAdapter?.addItem(itemH as BaseHolder)

        mAdapter?.addItem(ItemDivider())

        mAdapter?.addItem(itemUtmZone as BaseHolder)
        mAdapter?.addItem(itemEasting as BaseHolder)
        mAdapter?.addItem(itemNorthing as BaseHolder)

        mAdapter?.addItem(ItemDivider())

        mAdapter?.addItem(itemNav as BaseHolder)
        mAdapter?.addItem(itemHRMS as BaseHolder)
        mAdapter?.addItem(itemVRMS as BaseHolder)

        mAdapter?.updateUI()
    }

    /**
     * GeoPoint is built with longitude first, and formatAsDms returns the latitude text at index 0
     * and the longitude text at index 1.
     */
    private fun setPosition(lat: Double, lon: Double, h: Double) {
        val strings = StringFormatUtils.formatAsDms(GeoPoint(lon, lat))
        itemLat?.setCaption_2(strings[0])
        itemLon?.setCaption_2(strings[1])

        // The incoming height goes through AntHeightManager.toGroundHeight before being rounded,
        // so 12.34567 after conversion shows as "12.346".
        val height = String.format(Locale.ENGLISH, "%.3f", AntHeightManager.toGroundHeight(h))
        itemH?.setCaption_2(height)


        // The projection uses the same spatial reference as the zone row. Its x is shown as
        // easting and its y as northing, each passed to getString with 3.
        val geoPoint1 = MapUtils().project(lon, lat, viewModel.spatialReference)
        val easting = geoPoint1.x
        val northing = geoPoint1.y
        itemEasting?.setCaption_2(
            StringFormatUtils.getString(
                easting,
                3
            )
        )
        itemNorthing?.setCaption_2(
            StringFormatUtils.getString(
                northing,
                3
            )
        )

    }

}
