/*
 * Shows a base position and RTK status as label and value rows in a RecyclerView. On view creation
 * the adapter is attached, then a fixed set of rows is built and added once. After that, three
 * LiveData streams from BaselineViewModel (correction age, baseline message, RTK message)
 * overwrite the value text of those rows and refresh the list. The rows have to exist before the
 * observers fire, so setupUI runs before any observation starts.
 */
package net.ralnetra.raysurvey.ui.baseline

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.items.ItemDivider
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.DefaultListBinding
import net.ralnetra.raysurvey.utils.StringFormatUtils
import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline

@AndroidEntryPoint
class FragmentBaseline :
    Hilt_FragmentBaseline<DefaultListBinding>(DefaultListBinding::inflate) {
    /**
     * The rows are kept as fields so that observers can change their caption_2 in place. They stay
     * null until setupUI runs.
     */
    private var mAdapter: DataAdapter? = null
    private var itemBaseLat: ItemTextView? = null
    private var itemBaseH: ItemTextView? = null
    private var itemBaseLon: ItemTextView? = null
    private var itemBaseID: ItemTextView? = null
    private var itemFormat: ItemTextView? = null
    private var itemBaselineLength: ItemTextView? = null
    private var itemCorrectionAge: ItemTextView? = null
    private var itemRTK: ItemTextView? = null
    private val viewModel: BaselineViewModel by viewModels()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mAdapter = DataAdapter()
        binding.recyclerView.setHasFixedSize(false)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = mAdapter

        // This has to come after the adapter is assigned. setupUI adds rows through mAdapter, and
        // with a null adapter every ?.let call would quietly add nothing.
        setupUI()
        // Using viewLifecycleOwner stops updates when the view is destroyed. The age is written as
        // a plain integer with Locale.ENGLISH, so the digits do not depend on the device locale.
        viewModel.age.observe(viewLifecycleOwner) {
            itemCorrectionAge?.caption_2 =
                String.format(Locale.ENGLISH, "%d", it)
            // The adapter is not told which row changed, so the whole list is rebound.
            mAdapter?.notifyDataSetChanged()

        }
        viewModel.baseLine.observe(viewLifecycleOwner) {
            setBaseLine(it)
        }
        viewModel.rtk.observe(viewLifecycleOwner) {
            setRtk(it)
        }
    }

    private fun setupUI() {
        itemBaseLat = ItemTextView(getString(R.string.base_latitude), "", false, true)
        itemBaseLon = ItemTextView(getString(R.string.base_longitude), "", false, true)
        itemBaseH = ItemTextView(getString(R.string.base_height), "", false, true)
        itemBaseID = ItemTextView(getString(R.string.base_id), "", false, true)
        itemFormat = ItemTextView(getString(R.string.stream_format), "", false, true)
        itemBaselineLength = ItemTextView(getString(R.string.baseline_length), "", false, true)
        itemCorrectionAge = ItemTextView(getString(R.string.age), "", false, true)
        itemRTK = ItemTextView(
            getString(R.string.rtk_processing_status),
            "",
            false
        )
        // The order of the adds sets the display order: length, ID, format and age, then a
        // divider, then latitude, longitude and height, then a divider and the RTK row.
        itemBaselineLength?.let { mAdapter?.addItem(it) }
        itemBaseID?.let { mAdapter?.addItem(it) }
        itemFormat?.let { mAdapter?.addItem(it) }
        itemCorrectionAge?.let { mAdapter?.addItem(it) }
        mAdapter?.addItem(ItemDivider())
        itemBaseLat?.let { mAdapter?.addItem(it) }
        itemBaseLon?.let { mAdapter?.addItem(it) }
        itemBaseH?.let { mAdapter?.addItem(it) }
        mAdapter?.addItem(ItemDivider())
        itemRTK?.let { mAdapter?.addItem(it) }
        mAdapter?.notifyDataSetChanged()
    }

    private fun setBaseLine(baseLine: MsgBaseline) {
        // GeoPoint is given longitude first. Of the formatted result, index 0 fills the latitude
        // row and index 1 fills the longitude row.
        val geoPoint =
            GeoPoint(baseLine.longitude, baseLine.latitude)
        val dms = StringFormatUtils.formatAsDms(geoPoint)

        // The baseline length comes from the view model, not from the incoming message.
        itemBaselineLength?.caption_2 = viewModel.getBaselineLength()
        itemFormat?.caption_2 = baseLine.format
        itemBaseID?.caption_2 =
            String.format(Locale.ENGLISH, "%d", baseLine.baseID)
        itemBaseLat?.caption_2 = dms[0]
        itemBaseLon?.caption_2 = dms[1]
        // The height keeps three decimals, so 123.45678 is shown as "123.457".
        itemBaseH?.caption_2 =
            String.format(Locale.ENGLISH, "%.3f", baseLine.height)
        mAdapter?.notifyDataSetChanged()
    }

    private fun setRtk(rtk: MsgRTK) {
        // trimIndent strips the shared indentation and the blank first and last lines. The caption
        // then holds seven lines, one per RTK field.
        itemRTK?.caption_2 =
            """
                ${rtk.systemsUsed}
                ${rtk.systemsNum}
                ${rtk.systemsSNR}
                ACC stat:${rtk.accStat}
                ${rtk.correctionType}
                ${rtk.navModeName}
                dist:${rtk.distance}
                """.trimIndent()

        mAdapter?.notifyDataSetChanged()

    }
}
