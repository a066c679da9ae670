/*
 * Lets the user read and rewrite the connected receiver's operation config, either as a base
 * station with a fixed position, RTCM format and radio link, or as a rover with an NTRIP or radio
 * link. bindView asks the view model for the current config. When it arrives, the form is filled
 * and the base or rover page is picked. A save sends an edited copy back with setConfig, and
 * success or failure returns through configStatus. The config's baseH travels as ground height
 * plus antenna height plus the view model's antenna offset, while the form shows ground height, so
 * paths into and out of the form add or remove those two terms.
 */
package net.ralnetra.raysurvey.ui.operation

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.CustomDialog.DialogMode.WARNING
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.views.MaterialSpinner
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cogo.CogoUtils
import net.ralnetra.raysurvey.databinding.ActivityOperationBinding
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.ui.logging.ActSettingLog
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.toDoubleOrZero
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.views.Utils
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig.BaseLinkType
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig.OperationMode.BASE
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig.OperationMode.ROVER
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig.RTCMType
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig.RTCMType.OFF
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig.RTCMType.RTCM2
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig.RTCMType.RTCM3_FULL_GNSS
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig.RTCMType.RTCM3_GPS
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig.RTCMType.RTCM3_GPS_GLO
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig.RoverLinkType
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig.RoverLinkType.NTRIP
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig.RoverLinkType.RADIO
import timber.log.Timber
import java.io.IOException
import java.util.ArrayList

@AndroidEntryPoint
class ActSettingOperation :
  Hilt_ActSettingOperation<ActivityOperationBinding>(
    R.string.operation_mode,
    ActivityOperationBinding::inflate,
  ),
  Toolbar.OnMenuItemClickListener {

  /**
   * Supplies the device config, connection state, current fix, spatial reference, antenna offset
   * and stored points used throughout the screen.
   */
  private val viewModel: OperationViewModel by viewModels()
  private var itemHelp: MenuItem? = null
  /**
   * Shown while a config is fetched or sent; dismissed by either observer in bindView or by
   * failed.
   */
  private lateinit var progressDialog: CustomProgressDialog
  /**
   * Set once the form is filled from the receiver's own fix, so a config that arrives afterwards
   * keeps the base page open; operationConfigReceived clears it again.
   */
  private var mSetLocationHere = false
  /**
   * Last config received, held with baseH reduced to ground height; null until the first one
   * arrives, and no config is sent while it is null.
   */
  private var config: OperationConfig? = null
  /**
   * True while the base page is shown; picks saveBase or saveRover on save and the help topic in
   * the menu.
   */
  private var isBase = false
  /**
   * Whether the latitude and longitude fields currently hold northing and easting, so selecting
   * the same coordinate system again does not project the values a second time.
   */
  private var isUtm = false
  private val mapUtil = MapUtils()

  override fun bindView() {
    mSetLocationHere = false
    // Without a connected device the screen toasts and closes before any listener is wired.
    if (!viewModel.isConnectedDevice()) {
      toastLong(this, R.string.disconnect_ant_msg, Toasty.Type.ERROR)
      onBackPressed()
      return
    }

    binding.bottomAppBar.setOnMenuItemClickListener(this)
    progressDialog =
      CustomProgressDialog(this).apply {
        setStyle(0)
      }
    progressDialog.setCancelable(true)
    progressDialog.justShow()
    // Observers are attached right after the request; a LiveData hands an already-set value to a
    // new observer, so a quick reply still reaches operationConfigReceived.
    viewModel.getConfig_2()
    viewModel.config.observe(this) { config ->
      progressDialog.dismiss()
      operationConfigReceived(config)
    }
    viewModel.configStatus.observe(this) {
      progressDialog.dismiss()
      operationConfigResponseReceived(it)
    }
    // Either value ends the screen: true finishes at once, any other value shows the disconnect
    // toast and finishes 1.5 s later, once the activity is started.
    viewModel.deviceDisConnected.observe(this) {
      if (it) finish()
      else {
        lifecycleScope.launchWhenStarted {
          toastLong(
            this@ActSettingOperation,
            R.string.disconnect_msg,
            Toasty.Type.ERROR,
          )
          delay(1500)
          finish()
        }
      }
    }
    binding.fabSave.setOnClickListener {
      if (isBase) {
        saveBase()
      } else {
        saveRover()
      }
    }
    // Position 0 is BASE and 1 is ROVER; prepareView and operationConfigReceived rely on that
    // order.
    binding.msOperationMode.setAdapter(
      ArrayAdapter(
        this,
        R.layout.support_simple_spinner_dropdown_item,
        arrayOf(BASE.name, ROVER.name),
      ),
    )
    binding.msOperationMode.setOnItemSelectedListener(
      object : MaterialSpinner.OnItemSelectedListener {
        override fun onItemSelected(
          parent: MaterialSpinner,
          view: View?,
          position: Int,
          id: Long,
        ) {
          prepareView(position)
        }

        override fun onNothingSelected(parent: MaterialSpinner) {}
      },
    )
    // Position 0 is NTRIP and 1 is RADIO, matching how prepareView selects it; saveRover reads the
    // position back as an index into RoverLinkType.values().
    binding.msRtkLinkType.setAdapter(
      ArrayAdapter(
        this,
        R.layout.support_simple_spinner_dropdown_item,
        arrayOf(NTRIP.name, RADIO.name),
      ),
    )
    // Fills the base page before any config has arrived, so fields show zeros or blanks until
    // operationConfigReceived refills them through prepareView.
    initBase()
  }

  private fun saveBase() {
    // NTRIP correction input is stopped before validation, so it stays stopped even when the form
    // is rejected.
    viewModel.stopNtripService()
    try {
      // All five fields must be non-empty; the station name is not checked.
      if (binding.itemBaseStationId.editText?.text.isNullOrEmpty() ||
        binding.itemLatitude.editText?.text.isNullOrEmpty() ||
        binding.itemLongitude.editText?.text.isNullOrEmpty() ||
        binding.itemHeight.editText?.text.isNullOrEmpty() ||
        binding.itemAntennaHeight.editText?.text.isNullOrEmpty()
      ) {
        showToast(this, R.string.please_fill_all_fields, Toasty.Type.ERROR)
      } else {
        var xCoordinate = binding.itemLongitude.editText?.text.toString()
        var yCoordinate = binding.itemLatitude.editText?.text.toString()
        // A degree sign marks DMS input, which must match CogoUtils.dms360Regex before anything is
        // graded.
        val isLonDMS = xCoordinate.contains("°")
        val isLatDMS = yCoordinate.contains("°")
        if (isLonDMS && !CogoUtils.dms360Regex.matches(xCoordinate)) {
          toastLong(this, R.string.invalid_dms, Toasty.Type.ERROR)
          return
        }
        if (isLatDMS && !CogoUtils.dms360Regex.matches(yCoordinate)) {
          toastLong(this, R.string.invalid_dms, Toasty.Type.ERROR)
          return
        }

        // Grid grades are computed for both axes and the height whatever the mode; the height is
        // always graded with the grid rule.
        val lonUTMDecimalNumber = checkCoordinateInput(xCoordinate, CoordinateType.UTM)
        val latUTMDecimalNumber = checkCoordinateInput(yCoordinate, CoordinateType.UTM)
        val heightDecimalNumber =
          checkCoordinateInput(
            binding.itemHeight.editText?.text.toString(),
            CoordinateType.UTM,
          )

        val lonGeoDecimalNumberType =
          if (!xCoordinate.contains("°")) {
            CoordinateType.GEODETIC
          } else {
            CoordinateType.GEODETIC_DMS
          }

        val latGeoDecimalNumberType =
          if (!yCoordinate.contains("°")) {
            CoordinateType.GEODETIC
          } else {
            CoordinateType.GEODETIC_DMS
          }

        // Geodetic grades: "35.123456" has six decimals and grades as decimeter, while
        // "35°30′36.1234″" grades on the four decimals of its seconds as millimeter 3.1.
        val lonDecimalNumber = checkCoordinateInput(xCoordinate, lonGeoDecimalNumberType)
        val latDecimalNumber = checkCoordinateInput(yCoordinate, latGeoDecimalNumberType)

        // Selection 0 is geodetic: DMS text is turned into decimal degrees only here, after
        // grading, so the grade reflects what was typed.
        if (binding.itemCoordinateSystem.selection == 0) {
          if (isLatDMS) yCoordinate = convertInputDms(yCoordinate)
          if (isLonDMS) xCoordinate = convertInputDms(xCoordinate)

          // Latitude and longitude pass at plain millimeter or at the DMS grade millimeter 3.1,
          // while the height must reach plain millimeter; anything coarser goes to the accuracy
          // dialog, which can still store it.
          if ((latDecimalNumber == getString(R.string.millimeter, "") || latDecimalNumber == getString(R.string.millimeter, "3.1")) &&
            (lonDecimalNumber == getString(R.string.millimeter, "") || lonDecimalNumber == getString(R.string.millimeter, "3.1")) &&
            heightDecimalNumber == getString(R.string.millimeter, "")
          ) {
            saveConfigs(yCoordinate, xCoordinate)
          } else showAccuracyDialog(yCoordinate, xCoordinate, latDecimalNumber, lonDecimalNumber, heightDecimalNumber)
        } else {
          // Grid input passes only when easting, northing and height each have three or more
          // decimals.
          if (lonUTMDecimalNumber == getString(R.string.millimeter, "") &&
            latUTMDecimalNumber == getString(R.string.millimeter, "") &&
            heightDecimalNumber == getString(R.string.millimeter, "")
          ) {
            saveConfigs(yCoordinate, xCoordinate)
          } else showAccuracyDialog(yCoordinate, xCoordinate, latUTMDecimalNumber, lonUTMDecimalNumber, heightDecimalNumber)
        }
      }
    } catch (e: IOException) {
      Timber.e(e)
      failed()
    }
  }

  /**
   * Lists each axis with its grade, colouring red those coarser than millimeter, and lets the user
   * store anyway or discard; geodetic coordinates passed in are already decimal degrees.
   */
  private fun showAccuracyDialog(
    yCoordinate: String,
    xCoordinate: String,
    latDecimalNumber: String,
    lonDecimalNumber: String,
    heightDecimalNumber: String,
  ) {
    val accuracyDialog =
      CustomDialog(
        this,
        R.string.accuracy_control,
        mode = WARNING,
      )
    val warningColor = ContextCompat.getColor(this, R.color.textBackgroundRed)
    // The first row shows the x value's grade, labelled longitude or easting by coordinate system.
    val latitudeTextId =
      if (binding.itemCoordinateSystem.selection == 0) {
        R.string.longitude
      } else {
        R.string.easting
      }
    val latColorId =
      if (lonDecimalNumber != getString(R.string.millimeter, "") && lonDecimalNumber != getString(R.string.millimeter, "3.1")) warningColor else null
    accuracyDialog.addItem(
      ItemTextView(
        getString(latitudeTextId),
        lonDecimalNumber,
        false,
        true,
        latColorId,
      ),
    )

    val longitudeTextId =
      if (binding.itemCoordinateSystem.selection == 0) {
        R.string.latitude
      } else {
        R.string.northing
      }
    val longColorId =
      if (latDecimalNumber != getString(R.string.millimeter, "") && latDecimalNumber != getString(R.string.millimeter, "3.1")) warningColor else null
    val item =
      ItemTextView(
        getString(longitudeTextId),
        latDecimalNumber,
        false,
        true,
        longColorId,
      )
    accuracyDialog.addItem(item)

    // Height turns red for anything but plain millimeter; the 3.1 form is accepted only for
    // coordinates.
    val heightColorId = if (heightDecimalNumber != getString(R.string.millimeter, "")) warningColor else null
    accuracyDialog.addItem(
      ItemTextView(
        getString(R.string.height),
        heightDecimalNumber,
        false,
        true,
        heightColorId,
      ),
    )

    // Only item_btn1, the store button, saves; any other button just closes the dialog.
    accuracyDialog.addItem(
      ItemButtons(getString(R.string.store), getString(R.string.discard)) { v ->
        if (v.id == R.id.item_btn1) {
          saveConfigs(yCoordinate, xCoordinate)
          accuracyDialog.dismiss()
        } else accuracyDialog.dismiss()
      },
    )
    accuracyDialog.show()
  }

  /**
   * Rejects a zero coordinate, checks the typed base against the receiver's current fix, then
   * writes the base fields into config and sends it.
   */
  private fun saveConfigs(yCoordinate: String, xCoordinate: String) {
    val yCoordinateValueDouble = yCoordinate.toDoubleOrZero()
    val xCoordinateValueDouble = xCoordinate.toDoubleOrZero()

    val isLocatedCorrectly: Boolean
    var baseLocationDistanceFromCurrentLocation = 0.0
    if (yCoordinateValueDouble != 0.0 && xCoordinateValueDouble != 0.0) {
      // A current latitude or longitude of exactly zero counts as no fix, and the distance check
      // is skipped.
      if (viewModel.currentLat != 0.0 && viewModel.currentLon != 0.0) {
        val inputPointUTMVal = mapUtil.project(xCoordinate.toDoubleOrZero(), yCoordinate.toDoubleOrZero(), viewModel.spatialReference, UTMZone.WGS84.wkid)

        // Distance runs from the current lon/lat to the typed point. Geodetic mode uses the typed
        // point as is, and grid mode uses the projected point.
        val geoPoints =
          ArrayList<GeoPoint>().apply {
            add(
              GeoPoint(
                viewModel.currentLon,
                viewModel.currentLat,
              ),
            )
            if (binding.itemCoordinateSystem.selection == 0) {
              add(
                GeoPoint(
                  xCoordinate.toDoubleOrZero(),
                  yCoordinate.toDoubleOrZero(),
                ),
              )
            } else add(GeoPoint(inputPointUTMVal.x, inputPointUTMVal.y))
          }
        baseLocationDistanceFromCurrentLocation = mapUtil.gridLength(geoPoints, viewModel.spatialReference)
        // the base must lie within 100 of the current position
        isLocatedCorrectly =
          baseLocationDistanceFromCurrentLocation <= 100.0
      } else {
        isLocatedCorrectly = true
      }
    } else {
      showToast(this, R.string.please_insert_valid_value, Toasty.Type.ERROR)
      return
    }

    if (!isLocatedCorrectly) {
      // The message carries the measured distance, e.g. a base 250.4 from the fix is refused
      // showing that figure.
      toastLong(
        this,
        getString(R.string.your_coordinate_is_wrong, baseLocationDistanceFromCurrentLocation),
        Toasty.Type.ERROR,
      )
    } else {
      // In grid mode this projected point supplies baseLat and baseLon; in geodetic mode the typed
      // decimal degrees are stored instead.
      val inputPointUTMVal = mapUtil.project(xCoordinate.toDoubleOrZero(), yCoordinate.toDoubleOrZero(), viewModel.spatialReference, UTMZone.WGS84.wkid)

      progressDialog.justShow()
      config?.apply {
        operationMode = BASE
        baseName = binding.itemBaseStationName.editText?.text.toString()
        // The spinner position is used as the enum ordinal here, and initBase sets it from the
        // ordinal, so the format spinner's array must keep RTCMType's order.
        rtcmType = RTCMType.values()[binding.msFormat.selection]
        // initBase selects position 0 only for INTERNAL, and this maps the position straight into
        // BaseLinkType.values(), so the two orders must agree.
        baseLinkType = BaseLinkType.values()[binding.msBaseRadioLinkType.selection]
        baseID = binding.itemBaseStationId.editText?.text.toString().toIntOrNull() ?: 0
        baseLat = if (binding.itemCoordinateSystem.selection == 0) yCoordinate.toDoubleOrNull() ?: 0.0 else inputPointUTMVal.y
        baseLon = if (binding.itemCoordinateSystem.selection == 0) xCoordinate.toDoubleOrNull() ?: 0.0 else inputPointUTMVal.x
        baseH = binding.itemHeight.editText?.text.toString().toDoubleOrNull() ?: 0.0
        antH = binding.itemAntennaHeight.editText?.text.toString().toDoubleOrNull() ?: 0.0
        // The receiver gets the height with antenna terms added, e.g. ground 1200.000 with antH
        // 1.800 and an offset of 0.100 sends 1201.900.
        baseH = baseH + antH + viewModel.antennaOffset
        config = this
        viewModel.setConfig(this)
        // The base point is stored right after sending, before the device confirms the config.
        saveBaseLocation()
      }
    }
  }

  /**
   * Sends the last received config as ROVER with the chosen link, turning off the correction
   * source the other link would use.
   */
  private fun saveRover() {
    try {
      config?.apply {
        progressDialog.justShow()
        operationMode = ROVER
        linkType = RoverLinkType.values()[binding.msRtkLinkType.selection]
        if (linkType == RoverLinkType.RADIO) {
          viewModel.stopNtripService()
        } else {
          viewModel.powerOffRadio()
        }
        // baseH was reduced to ground height on receipt, so it is restored before the unchanged
        // base values go back to the device.
        baseH = baseH + antH + viewModel.antennaOffset
        viewModel.setConfig(this)
      }
    } catch (e: IOException) {
      Timber.e(e)
      failed()
    }
  }

  /**
   * Reuses the shared menu's first item as the help button.
   */
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.act_menu_items, menu)
    val item = menu.findItem(R.id.menu_item1)
    item.setIcon(R.drawable.ic_help)
    item.title = getString(R.string.help)
    item.isVisible = true
    item.isEnabled = true
    itemHelp = item
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val id = item.itemId
    // The help topic follows the page shown; every other item is consumed without action.
    if (itemHelp != null && id == itemHelp?.itemId) {
      startHelpActivity(this, if (isBase) "help-base" else "help-rover-radio")
    }
    return true
  }

  /**
   * Brings baseH back to ground height for the form and later saves, e.g. 1201.900 with antH 1.800
   * and offset 0.100 shows 1200.000.
   */
  private fun operationConfigReceived(config: OperationConfig) {
    config.baseH = config.baseH - config.antH - viewModel.antennaOffset
    this.config = config
    // A base config, or a pending set-here, opens the base page; anything else opens the rover
    // page.
    if (mSetLocationHere || config.operationMode == BASE) {
      prepareView(0)
      binding.msOperationMode.selection = 0
    } else {
      prepareView(1)
      binding.msOperationMode.selection = 1
    }
    mSetLocationHere = false
  }

  /**
   * Mode 0 shows the base page and refills it from config. Any other value shows the rover link
   * spinner set from config, at RADIO's position when config is null or not NTRIP.
   */
  private fun prepareView(mode: Int) {
    if (mode == 0) {
      isBase = true
      binding.nsvBase.visibility = View.VISIBLE
      binding.msRtkLinkType.visibility = View.GONE
      initBase()
    } else {
      isBase = false
      binding.nsvBase.visibility = View.GONE
      binding.msRtkLinkType.visibility = View.VISIBLE
      binding.msRtkLinkType.selection =
        if (config?.linkType === NTRIP) {
          0
        } else {
          1
        }
    }
  }

  private fun operationConfigResponseReceived(isSuccess: Boolean) {
    // On success the config is requested again before the screen closes.
    if (isSuccess) {
      toastShort(this, R.string.success_iro_config, Toasty.Type.SUCCESS)
      viewModel.getConfig_2()
      onBackPressed()
    } else {
      // The device did not take the config, so baseH goes back to ground height for the next save.
      config?.let { it.baseH = it.baseH - it.antH - viewModel.antennaOffset }
      toastShort(this, R.string.operation_failed, Toasty.Type.ERROR)
    }
  }

  /**
   * Rebuilds the base spinners and fields from config each time the base page is shown, so unsaved
   * edits on that page are replaced.
   */
  private fun initBase() {
    binding.itemCoordinateSystem.setAdapter(ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, arrayOf(UTMZone.WGS84.title, UTMZone.UTM.title)))
    // The form starts in geodetic mode, matching the config's baseLat and baseLon written into the
    // fields below.
    binding.itemCoordinateSystem.selection = 0
    binding.msFormat.setAdapter(
      ArrayAdapter(
        this,
        R.layout.support_simple_spinner_dropdown_item,
        arrayOf(RTCM3_GPS.name, RTCM3_GPS_GLO.name, RTCM3_FULL_GNSS.name, RTCM2.name, OFF.name),
      ),
    )
    // A null config selects position 0.
    binding.msFormat.selection = config?.rtcmType?.ordinal ?: 0
    binding.msBaseRadioLinkType.setAdapter(
      ArrayAdapter(
        this,
        R.layout.support_simple_spinner_dropdown_item,
        arrayOf<String?>(BaseLinkType.INTERNAL.name, BaseLinkType.EXTERNAL.name),
      ),
    )
    // Anything other than INTERNAL, including a null config, selects EXTERNAL.
    binding.msBaseRadioLinkType.selection =
      if (config?.baseLinkType == BaseLinkType.INTERNAL) {
        0
      } else {
        1
      }
    binding.itemCoordinateSystem.setOnItemSelectedListener(object : MaterialSpinner.OnItemSelectedListener {
      override fun onItemSelected(parent: MaterialSpinner, view: View?, position: Int, id: Long) {
        // position 0 = geodetic 1=UTM

        val pointGeoSys = mapUtil.project(binding.itemLongitude.editText?.text.toDoubleOrZero(), binding.itemLatitude.editText?.text.toDoubleOrZero(), viewModel.spatialReference, UTMZone.WGS84.wkid)

        val pointUTMSys = mapUtil.project(binding.itemLongitude.editText?.text.toDoubleOrZero(), binding.itemLatitude.editText?.text.toDoubleOrZero(), viewModel.spatialReference)

        // Both projections are taken from the current field text before branching. The one for the
        // newly chosen system is written only when isUtm shows the fields still hold the other
        // system.
        when (position) {
          0 -> {
            if (isUtm) {
              isUtm = false
              binding.itemLatitude.editText?.setText(StringFormatUtils.getString(pointGeoSys.y, 8))
              binding.itemLongitude.editText?.setText(StringFormatUtils.getString(pointGeoSys.x, 8))
              binding.itemLatitude.setHint(R.string.latitude)
              binding.itemLongitude.setHint(R.string.longitude)
            }
            // The editor action listener from Utils is attached only to geodetic fields and
            // removed in grid mode.
            binding.itemLatitude.editText?.setOnEditorActionListener(Utils.newDsmActionListener)
            binding.itemLongitude.editText?.setOnEditorActionListener(Utils.newDsmActionListener)
          }
          1 -> {
            if (!isUtm) {
              isUtm = true
              binding.itemLatitude.editText?.setText(StringFormatUtils.getString(pointUTMSys.y, 3))
              binding.itemLongitude.editText?.setText(StringFormatUtils.getString(pointUTMSys.x, 3))
              binding.itemLatitude.setHint(R.string.northing)
              binding.itemLongitude.setHint(R.string.easting)
            }
            binding.itemLatitude.editText?.setOnEditorActionListener(null)
            binding.itemLongitude.editText?.setOnEditorActionListener(null)
          }
        }
      }

      override fun onNothingSelected(parent: MaterialSpinner) {}
    },
    )

    // A null config leaves the ID blank and the coordinates and heights at zero.
    binding.itemBaseStationId.editText?.setText(config?.baseID?.toString() ?: "")
    // Eight places for degrees and three for heights are the counts checkCoordinateInput grades as
    // millimeter, so untouched values pass saveBase without the accuracy dialog.
    binding.itemLatitude.editText?.setText(StringFormatUtils.getString(config?.baseLat ?: 0.0, 8))
    binding.itemLongitude.editText?.setText(StringFormatUtils.getString(config?.baseLon ?: 0.0, 8))
    binding.itemHeight.editText?.setText(StringFormatUtils.getString(config?.baseH ?: 0.0, 3))
    binding.itemBaseStationName.editText?.setText(config?.baseName ?: "")
    binding.itemAntennaHeight.editText?.setText(StringFormatUtils.getString(config?.antH ?: 0.0, 3))
    binding.btnSetHere.setOnClickListener { setLocationHere() }
    binding.btnUseKnownPoint.setOnClickListener { showSelectPointDialog() }
  }

  /**
   * Offers each stored point by name. Picking one fills the name, the position in the current
   * coordinate system, the height and the antenna height, without saving.
   */
  private fun showSelectPointDialog() {
    val points = viewModel.selectAllPoints()
    if (points.isEmpty()) {
      AlertDialog.show(this, R.string.error, R.string.no_point_exist, CustomDialog.DialogMode.ALERT)
    } else {
      val alertDialog =
        CustomDialog(
          this,
          R.string.select_feature,
          mode = CustomDialog.DialogMode.NORMAL,
        )
      for (p in points) {
        alertDialog.addItem(
          ItemTextView(p.name)
            .setOnClickListener {
              alertDialog.dismiss()
              binding.itemBaseStationName.editText?.setText(p.name)

              if (binding.itemCoordinateSystem.selection == 0) {
                binding.itemLatitude.editText?.setText(StringFormatUtils.getString(p.lat, 8))
                binding.itemLongitude.editText?.setText(StringFormatUtils.getString(p.lon, 8))
              } else {
                // Stored points hold lon/lat, so grid mode projects them first, as setLocationHere
                // does.
                val pointUTMSys = mapUtil.project(p.lon, p.lat, viewModel.spatialReference)

                binding.itemLatitude.editText?.setText(StringFormatUtils.getString(pointUTMSys.y, 3))
                binding.itemLongitude.editText?.setText(StringFormatUtils.getString(pointUTMSys.x, 3))
              }

              binding.itemHeight.editText?.setText(StringFormatUtils.getString(p.height, 3))
              binding.itemAntennaHeight.editText?.setText(StringFormatUtils.getString(p.antHeight.toDouble(), 3))
            },
        )
      }
      alertDialog.show()
    }
  }

  /**
   * Fills the form from the receiver's current fix and elevation, in whichever system is selected,
   * and sets mSetLocationHere.
   */
  private fun setLocationHere() {
    binding.itemHeight.editText?.setText(StringFormatUtils.getString(viewModel.getElHeight(), 3))

    val pointUTMSys = mapUtil.project(viewModel.currentLon, viewModel.currentLat, viewModel.spatialReference)

    binding.itemLatitude.editText?.setText(
      if (binding.itemCoordinateSystem.selection == 0) {
        StringFormatUtils.getString(viewModel.currentLat, 8)
      } else {
        StringFormatUtils.getString(pointUTMSys.y, 3)
      },
    )

    binding.itemLongitude.editText?.setText(
      if (binding.itemCoordinateSystem.selection == 0) {
        StringFormatUtils.getString(viewModel.currentLon, 8)
      } else {
        StringFormatUtils.getString(pointUTMSys.x, 3)
      },
    )
    binding.itemAntennaHeight.editText?.setText(StringFormatUtils.getString(viewModel.getAntennaHeight(), 3))
    mSetLocationHere = true
  }

  /**
   * Records the sent base as a BASE_LOCATION point in storage and, when a MapManager instance
   * exists, on the map.
   */
  private fun saveBaseLocation() {
    val basePoint = ModelPoint(PointClass.BASE_LOCATION)
    basePoint.name = PointClass.BASE_LOCATION.label
    config?.let { config ->
      basePoint.lat = config.baseLat
      basePoint.lon = config.baseLon
      // height is ground height, the reverse of the addition in saveConfigs, while baseHeight
      // keeps the value sent to the receiver.
      basePoint.height = config.baseH - config.antH - viewModel.antennaOffset
      basePoint.baseHeight = config.baseH
      basePoint.baseLat = config.baseLat
      basePoint.baseLon = config.baseLon
      basePoint.antHeight = config.antH.toFloat()
    }
    viewModel.storePoint(basePoint)
    MapManager.getInstance()?.addPoint(basePoint)
  }

  /**
   * Used by the IOException handlers; closes the screen after the error toast.
   */
  private fun failed() {
    progressDialog.dismiss()
    toastLong(this, R.string.operation_failed, Toasty.Type.ERROR)
    onBackPressed()
  }

  /**
   * Grades a coordinate by the decimals typed and returns a localized resolution string that
   * callers compare with the millimeter strings. Geodetic degrees gain a factor of ten per decimal
   * from 111 km at none, DMS seconds start at 31 m, and grid values start at metre.
   */
  private fun checkCoordinateInput(coordinate: String, type: CoordinateType): String {
    return when (type) {
      CoordinateType.GEODETIC -> {
        if (!coordinate.contains(".")) {
          getString(R.string.kilometer, "111")
        } else {
          // Digits after the first dot are counted: "51.5" has one and grades as 11.1 km, and nine
          // or more decimals stay at millimeter.
          when (coordinate.split(".")[1].length) {
            0 -> getString(R.string.kilometer, "111")
            1 -> getString(R.string.kilometer, "11.1")
            2 -> getString(R.string.kilometer, "1.11")
            3 -> getString(R.string.meter, "111")
            4 -> getString(R.string.meter, "11.1")
            5 -> getString(R.string.meter, "1.11")
            6 -> getString(R.string.decimeter)
            7 -> getString(R.string.centimeter, "")
            8 -> getString(R.string.millimeter, "")
            else -> getString(R.string.millimeter, "")
          }
        }
      }

      CoordinateType.GEODETIC_DMS -> {
        if (coordinate.contains("′") && coordinate.contains("″") && coordinate.contains(".")) {
          // The seconds are the text between ′ and ″, e.g. "36.12" in 35°30′36.12″, whose two
          // decimals grade as 31 cm.
          val substring = coordinate.substring(coordinate.indexOf("′") + 1, coordinate.indexOf("″"))
          when (substring.split(".")[1].length) {
            0 -> getString(R.string.meter, "31")
            1 -> getString(R.string.meter, "3.1")
            2 -> getString(R.string.centimeter, "31")
            3 -> getString(R.string.centimeter, "3.1")
            4 -> getString(R.string.millimeter, "3.1")
            else -> {
              getString(R.string.millimeter, "3.1")
            }
          }
        } else {
          getString(R.string.meter, "31")
        }
      }

      CoordinateType.UTM -> {
        // Each decimal is one step finer: "512345.67" has two decimals and grades as centimeter.
        if (!coordinate.contains(".")) {
          getString(R.string.meter, "")
        } else {
          when (coordinate.split(".")[1].length) {
            0 -> getString(R.string.meter, "")
            1 -> getString(R.string.decimeter)
            2 -> getString(R.string.centimeter, "")
            3 -> getString(R.string.millimeter, "")
            else -> getString(R.string.millimeter, "")
          }
        }
      }
    }
  }

  /**
   * Selects which grading rule checkCoordinateInput applies.
   */
  enum class CoordinateType { GEODETIC, GEODETIC_DMS, UTM }

  /**
   * Cuts the text at °, ′ and ″ into degrees, minutes and seconds and returns decimal degrees as
   * text, e.g. -12°15′0″ gives -12.25; null input returns "0.0", which saveConfigs rejects as
   * zero.
   */
  private fun convertInputDms(inputAngle: String?): String {
    var dmsAngle = CogoUtils.DMSAngle(0.0, 0.0, 0.0)
    inputAngle?.let {
      val degree = it.substring(0, it.indexOf("°"))
      val minute = it.substring(it.indexOf("°") + 1, it.indexOf("′"))
      val second = it.substring(it.indexOf("′") + 1, it.indexOf("″"))
      dmsAngle =
        CogoUtils.DMSAngle(
          degree.toDoubleOrZero(),
          minute.toDoubleOrZero(),
          second.toDoubleOrZero(),
        )
    }
    return dmsToDecimalDegrees(dmsAngle).toString()
  }

  private fun dmsToDecimalDegrees(dmsAngle: CogoUtils.DMSAngle): Double {
    // 35°30′36″ → 35 + 30/60 + 36/3600 = 35.51; the degree's sign applies to the whole angle.
    return Math.copySign(Math.abs(dmsAngle.degree) + (dmsAngle.minute / 60) + (dmsAngle.second / 3600), dmsAngle.degree)
  }

  /**
   * Opens the raw data log settings, passing through the OPT extra whether base mode is selected;
   * every click is reported as handled.
   */
  override fun onMenuItemClick(item: MenuItem): Boolean {
    if (item.itemId == R.id.menu_raw_data_settings) {
      val intent =
        Intent(this, ActSettingLog::class.java)
          .apply {
            putExtra("OPT", binding.msOperationMode.selection == 0)
          }
      startActivity(intent)
    }
    return true
  }
}
