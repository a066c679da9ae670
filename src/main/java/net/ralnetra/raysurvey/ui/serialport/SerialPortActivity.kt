/*
 * Shows and edits a device's serial port output settings. On start it asks the view model for the
 * current config, then builds six list items from the first STATUS/GET response it receives. On
 * save it reads those items back into an enabled flag, a baud rate and a per-NMEA-message rate
 * map, and sends them to the view model. The lateinit item fields are shared between setItems and
 * the save listener, so saving does nothing until a response has populated them.
 */
package net.ralnetra.raysurvey.ui.serialport

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemToggle
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivitySerialPortBinding
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.toIntOrZero
import net.ralnetra.raysurvey.utils.toastShort
import org.json.JSONException
import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.serialport.MsgSerialPort
import timber.log.Timber

@AndroidEntryPoint
class SerialPortActivity :
    Hilt_SerialPortActivity<ActivitySerialPortBinding>(
        R.string.serial_port,
        ActivitySerialPortBinding::inflate,
    ) {


    private val viewModel: SerialPortViewModel by viewModels()
    private lateinit var itemState: ItemToggle
    /**
     * Spinner positions map back into this array on save, so the order here is what ties a
     * selection to the baud value sent.
     */
    private val baudRates = arrayOf("19200", "38400", "57600", "115200", "230400")
    private lateinit var mAdapter: DataAdapter
    private lateinit var itemBaudrate: ItemSpinner
    private lateinit var itemGPGGA: ItemSpinner
    private lateinit var itemGPZDA: ItemSpinner
    private lateinit var itemGPRMC: ItemSpinner
    private lateinit var itemGPGST: ItemSpinner
    /**
     * Created in bindView and shown while a request is pending; each rayCommand emission dismisses
     * it.
     */
    private var progressDialog: CustomProgressDialog? = null

    override fun bindView() {
        progressDialog = CustomProgressDialog(this).apply {
            setStyle(0)
            setCancelable(true)
        }
        viewModel.getConfig()
        // The dialog stays up until the first rayCommand emission reaches the observers below.
        progressDialog?.justShow()
        binding.run {
            mAdapter = DataAdapter()
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = LinearLayoutManager(this@SerialPortActivity)
            recyclerView.adapter = mAdapter

            fabSave.setOnClickListener {
                val map = hashMapOf<MsgSerialPort.NMEAMsgType, Int>()

                // The items are created together in setItems, so checking one of them tells
                // whether any response has arrived yet.
                if (!::itemGPGGA.isInitialized) {
                    return@setOnClickListener
                }
                // The rate spinners list SendingRate titles in enum order, so the selected index
                // is also the ordinal. For example, index 3 gives _3, which sends 3.
                val gpgga = SendingRate.values()[itemGPGGA.selectedIndex].value
                val gprmc = SendingRate.values()[itemGPRMC.selectedIndex].value
                val gpzda = SendingRate.values()[itemGPZDA.selectedIndex].value
                val gpgst = SendingRate.values()[itemGPGST.selectedIndex].value
                map[MsgSerialPort.NMEAMsgType.GPGGA] = gpgga
                map[MsgSerialPort.NMEAMsgType.GPRMC] = gprmc
                map[MsgSerialPort.NMEAMsgType.GPZDA] = gpzda
                map[MsgSerialPort.NMEAMsgType.GPGST] = gpgst
                // ToggleButtons.ONE is the "on" button built in setItems.
                val enabled = itemState.selectedItem == ItemToggle.ToggleButtons.ONE
                // A selected position of 3 reads "115200" from baudRates and sends 115200.
                val baudrate =
                    baudRates[itemBaudrate.selectedIndex].toIntOrZero()
                viewModel.sendConfig(enabled, baudrate, map)

                progressDialog?.justShow()
                // The saved toast and the return to the previous screen follow a fixed one-second
                // wait, not a reply to sendConfig.
                lifecycleScope.launch {
                    delay(1000)
                    progressDialog?.dismiss()
                    toastShort(
                        this@SerialPortActivity,
                        R.string.saved,
                        Toasty.Type.SUCCESS
                    )
                    onBackPressed()
                }
            }

            viewModel.rayCommand.observe(this@SerialPortActivity) {
                progressDialog?.dismiss()
                // The items are built only once, from the first response
                if (!::itemState.isInitialized)
                    setSerialPortInfo(it)
            }
            viewModel.rayCommand.observe(this@SerialPortActivity) {
                progressDialog?.dismiss()
            }
        }

    }

    /**
     * Replaces the six item fields and appends them to the adapter. The observer calls it only
     * while itemState is uninitialized, so later responses do not add duplicate rows.
     */
    private fun setItems(
        gpgga: String,
        gpzda: String,
        gprmc: String,
        gpgst: String,
        baudrate: String,
        enable: Boolean,
    ) {
        itemState = ItemToggle(
            getString(R.string.serial_port_state),
            getString(R.string.on),
            getString(R.string.off),
            selectedItem = if (enable) {
                ItemToggle.ToggleButtons.ONE
            } else {
                ItemToggle.ToggleButtons.TWO
            }
        )
        itemBaudrate = ItemSpinner(
            getString(R.string.baudrate),
            baudRates,
            baudRates.indexOf(baudrate).coerceAtLeast(0)
        )

        // The titles run "OFF", "1" to "5", matching the cleaned strings that setSerialPortInfo
        // passes in.
        val items = SendingRate.values().map { it.title }.toTypedArray()
        itemGPGGA = ItemSpinner(
            getString(R.string.gpgga),
            items,
            if (viewModel.isRover) items.indexOf(gpgga).coerceAtLeast(0) else 0
        ).apply { isEnabled = viewModel.isRover }
        itemGPZDA = ItemSpinner(
            getString(R.string.gpzda),
            items,
            if (viewModel.isRover) items.indexOf(gpzda).coerceAtLeast(0) else 0
        ).apply { isEnabled = viewModel.isRover }
        itemGPRMC = ItemSpinner(
            getString(R.string.gprmc),
            items,
            if (viewModel.isRover) items.indexOf(gprmc).coerceAtLeast(0) else 0
        ).apply { isEnabled = viewModel.isRover }
        itemGPGST = ItemSpinner(
            getString(R.string.gpgst),
            items,
            if (viewModel.isRover) items.indexOf(gpgst).coerceAtLeast(0) else 0
        ).apply { isEnabled = viewModel.isRover }
        // The order of these calls is the order of the rows on screen.
        mAdapter.addItem(itemState)
        mAdapter.addItem(itemBaudrate)
        mAdapter.addItem(itemGPGGA)
        mAdapter.addItem(itemGPZDA)
        mAdapter.addItem(itemGPRMC)
        mAdapter.addItem(itemGPGST)

        mAdapter.updateUI()
    }


    @Suppress("NestedBlockDepth")
    private fun setSerialPortInfo(cmdResponse: RayCmdResponse) {
        when {
            // A response without a request or command type is rejected with an error toast, and no
            // items are built.
            cmdResponse.reqType == null || cmdResponse.cmdType == null -> {
                Timber.e("response is false! $cmdResponse")
                toastShort(this, R.string.can_not_get_oem_options, Toasty.Type.ERROR)
            }
            else -> {
                // Other command/request pairs, and responses that report failure or have no "data"
                // object, are passed over without feedback.
                if (cmdResponse.cmdType == RayCommandType.STATUS
                    && cmdResponse.reqType == RayRequestType.GET
                ) {
                    try {
                        if (cmdResponse.isSuccess) {
                            val dataObj = cmdResponse.getJsonObject("data")
                            if (dataObj != null) {
                                // Every ".0" is stripped so that numeric strings match the spinner
                                // titles. For example, "2.0" becomes "2" (index 2). "0.0" becomes
                                // "0", which matches no title, so its index is coerced to 0, which
                                // is OFF.
                                val gpgga =
                                    dataObj.getString("gpgga").replace(
                                        ".0",
                                        ""
                                    )
                                val gpzda =
                                    dataObj.getString("gpzda").replace(
                                        ".0",
                                        ""
                                    )
                                val gprmc =
                                    dataObj.getString("gprmc").replace(
                                        ".0",
                                        ""
                                    )
                                val gpgst =
                                    dataObj.getString("gpgst").replace(
                                        ".0",
                                        ""
                                    )
                                val baudrate = dataObj.getString("baud")
                                // Only an integer 1 counts as enabled; any other value selects the
                                // "off" button.
                                val enable = dataObj.getInt("enabled") == 1
                                setItems(gpgga, gpzda, gprmc, gpgst, baudrate, enable)
                            }
                        }
                    } catch (e: JSONException) {
                        // A missing key or a wrong type in "data" ends up here; it is only logged,
                        // and the items stay unbuilt, so save remains inert.
                        Timber.e(e)
                    }
                }
            }

        }
    }

    /**
     * Each rate's title is what the spinner shows, and its value is what sendConfig receives; OFF
     * sends 0.
     */
    private enum class SendingRate(val value: Int, val title: String) {
        OFF(0, "OFF"),
        _1(1, "1"),
        _2(2, "2"),
        _3(3, "3"),
        _4(4, "4"),
        _5(5, "5")
    }
}
