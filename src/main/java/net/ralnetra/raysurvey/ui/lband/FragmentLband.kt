/*
 * Shows L-band receiver status as a list of rows, using a view model and device command responses.
 * On view creation it requests satellite info and a geo stream, and listens for command responses.
 * After a one-second wait it builds either nine rows or three, then binds the atlasInfo and
 * geoStream updates to those rows. Rows that were not built stay null, so the ?. calls on them do
 * nothing. Status GET responses set the activation card's color and text from the expiry date in
 * the oem-options string.
 */
package net.ralnetra.raysurvey.ui.lband

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.FragmentLbandBinding
import net.ralnetra.raysurvey.utils.toDoubleOrZero
import net.ralnetra.raysurvey.utils.toIntOrZero
import org.joda.time.LocalDate
import org.json.JSONException
import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import timber.log.Timber

@AndroidEntryPoint
class FragmentLband : Hilt_FragmentLband<FragmentLbandBinding>(FragmentLbandBinding::inflate) {

    private val viewModel: LbandViewModel by viewModels()

    /**
     * These row fields are assigned only by the setUp methods, so each stays null until its layout
     * is built.
     */
    private var itemSatFreq: ItemTextView? = null
    private var itemUseFreq: ItemTextView? = null
    private var itemDataRate: ItemTextView? = null
    private var itemSatLongitude: ItemTextView? = null
    private var itemSatElevation: ItemTextView? = null
    private var itemSatAzimuth: ItemTextView? = null
    private var itemBitErrorRate: ItemTextView? = null
    private var itemSignalQuality: ItemTextView? = null
    private var itemSignalStrength: ItemTextView? = null
    /**
     * Holds the oem-options string from the latest successful status GET, or empty when the data
     * has none.
     */
    private var options = ""

    private var mAdapter: DataAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter = DataAdapter()
        with(binding.recyclerView) {
            setHasFixedSize(false)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }
        // The check after the delay reads isAtlasInfoReceived, so the layout depends on whether
        // atlas info arrived within a second of these requests.
        viewModel.requestAtlasTrackedSatelliteInfo()
        viewModel.requestGeoStream()
        viewModel.rayCommand.observe(viewLifecycleOwner, this::commandReceived)
        // Runs in the view lifecycle scope, so the delayed setup is cancelled if the view is
        // destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(1000)
            // This choice is made once per view; if atlas info arrives later, the six satellite
            // rows were never built and its updates only refresh the adapter.
            if (viewModel.isAtlasInfoReceived) {
                setUpUiWithAtlasInfo()
            } else {
                setUpUiWithoutAtlasInfo()
            }

            // The observers are attached after the rows exist, so LiveData's latest value fills
            // them at once.
            viewModel.atlasInfo.observe(viewLifecycleOwner) {
                // Values are shown with one decimal in the English locale, which keeps a dot
                // separator: 1545.53 becomes "1545.5 MHz".
                itemSatFreq?.setCaption_2(
                    String.format(Locale.ENGLISH, "%.1f", it.satFreq.toDoubleOrZero()) + " MHz"
                )
                itemUseFreq?.setCaption_2(
                    String.format(Locale.ENGLISH, "%.1f", it.useFreq.toDoubleOrZero()) + " MHz"
                )
                itemDataRate?.setCaption_2(
                    String.format(Locale.ENGLISH, "%.1f", it.dataRate.toDoubleOrZero()) + " Bit/Sec"
                )
                itemSatLongitude?.setCaption_2(
                    String.format(Locale.ENGLISH, "%.1f", it.satLongitude.toDoubleOrZero()) + " Degree"
                )
                itemSatElevation?.setCaption_2(
                    String.format(Locale.ENGLISH, "%.1f", it.satElevation.toDoubleOrZero()) + " Degree"
                )
                itemSatAzimuth?.setCaption_2(
                    String.format(Locale.ENGLISH, "%.1f", it.satAzimuth.toDoubleOrZero()) + " Degree"
                )
                mAdapter?.updateUI()
            }
            viewModel.geoStream.observe(viewLifecycleOwner) {
                itemBitErrorRate?.setCaption_2(it.bitErrorRate)
                itemSignalStrength?.setCaption_2(it.signalStrength)

                // Takes the text before the first '-' as an integer: "35-40" gives 35, which falls
                // in the good band.
                val bitErrorRate = it.bitErrorRate.split('-')[0].toIntOrZero()
                // Bands are 0–20 excellent, 21–150 good, 151–499 weak and exactly 500 no lock.
                // Negative values or values above 500 show unknown.
                val signalQuality = when (bitErrorRate) {
                    in 0..20 -> getString(R.string.signal_quality_excellent)
                    in 21..150 -> getString(R.string.signal_quality_good)
                    in 151..499 -> getString(R.string.signal_quality_weak)
                    500 -> getString(R.string.signal_quality_nolock)
                    else -> getString(R.string.unknown)
                }

                itemSignalQuality?.setCaption_2(signalQuality)
                mAdapter?.updateUI()
            }
        }
    }

    /**
     * Builds only the three signal rows, leaving the satellite row fields null.
     */
    private fun setUpUiWithoutAtlasInfo() {
        itemBitErrorRate =
            ItemTextView(getString(R.string.bit_error_rate))
        itemSignalQuality = ItemTextView(getString(R.string.signal_quality))
        itemSignalStrength = ItemTextView(getString(R.string.signal_strenth))
        mAdapter?.addItem(itemBitErrorRate!!)
        mAdapter?.addItem(itemSignalQuality!!)
        mAdapter?.addItem(itemSignalStrength!!)
        mAdapter?.updateUI()
    }

    /**
     * Builds the six satellite rows followed by the three signal rows, in display order.
     */
    private fun setUpUiWithAtlasInfo() {
        itemSatFreq = ItemTextView(getString(R.string.sat_frequency))
        itemUseFreq = ItemTextView(getString(R.string.use_frequency))
        itemDataRate = ItemTextView(getString(R.string.data_rate))
        itemSatLongitude = ItemTextView(getString(R.string.sat_longitude))
        itemSatElevation = ItemTextView(getString(R.string.sat_elevation))
        itemSatAzimuth = ItemTextView(getString(R.string.sat_azimuth))
        itemBitErrorRate =
            ItemTextView(getString(R.string.bit_error_rate))
        itemSignalQuality = ItemTextView(getString(R.string.signal_quality))
        itemSignalStrength = ItemTextView(getString(R.string.signal_strenth))
        mAdapter?.addItem(itemSatFreq!!)
        mAdapter?.addItem(itemUseFreq!!)
        mAdapter?.addItem(itemDataRate!!)
        mAdapter?.addItem(itemSatLongitude!!)
        mAdapter?.addItem(itemSatElevation!!)
        mAdapter?.addItem(itemSatAzimuth!!)
        mAdapter?.addItem(itemBitErrorRate!!)
        mAdapter?.addItem(itemSignalQuality!!)
        mAdapter?.addItem(itemSignalStrength!!)
        mAdapter?.updateUI()
    }

    /**
     * Handles rayCommand emissions and ignores any response whose request or command type is
     * missing.
     */
    private fun commandReceived(cmdResponse: RayCmdResponse) {
        if (cmdResponse.reqType == null || cmdResponse.cmdType == null)
            return
        Timber.d(cmdResponse.toString())
        try {
            if (cmdResponse.cmdType == RayCommandType.STATUS &&
                cmdResponse.reqType == RayRequestType.GET
            ) {
                // Status -> Response
                if (!cmdResponse.isSuccess)
                    return
                val data = cmdResponse.getJsonObject("data")
                // org.json getString throws JSONException when the key is absent, which is caught
                // and logged below.
                options = data?.getString("oem-options") ?: ""

                if (options.isEmpty()) {
                    binding.mcvLband.setCardBackgroundColor(Color.RED)
                    binding.txtLbandActivate.text = getString(R.string.lband_not_activated)
                    return
                }


                // Expects the third comma-separated field to be a date in MM/dd/yyyy form:
                // "A,B,12/31/2030" parses to midnight of that day.
                val expiryDate = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse(options.split(',')[2])?.time ?: 0L
                // Both values are midnight in the default time zone, so an expiry date equal to
                // today still counts as activated.
                val today = LocalDate.now().toDate().time

                // Keeps only the fields containing ATLAS, ignoring case: "ATLAS-H10,X,12/31/2030"
                // gives "ATLAS-H10".
                val atlasOption = options.split(',').filter { it.contains("ATLAS", ignoreCase = true) }.joinToString(",")

                if (expiryDate >= today) {
                    binding.mcvLband.setCardBackgroundColor(Color.parseColor("#388E3C"))
                    binding.txtLbandActivate.text = getString(R.string.lband_activated)
                } else {
                    binding.mcvLband.setCardBackgroundColor(Color.RED)
                    binding.txtLbandActivate.text = getString(R.string.lband_not_activated)
                }

                // The ATLAS text is shown whether or not the option has expired.
                binding.txtAtlasInfo.text = atlasOption
            }
        } catch (e: JSONException) {
            // On a JSON error the card keeps whatever color and text it had before.
            Timber.e(e)
        }
    }
}
