/*
 * Holds process-wide device capabilities decoded from an eight-character part number, plus an
 * active flag and a device id; reset returns all of them to UNKNOWN, false or empty.
 */
package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.utils.toIntOrZero

object DeviceState {
    var isActive = false
    var radioMode = RadioMode.UNKNOWN
    var tiltMode = TiltMode.UNKNOWN
    var wifiMode = WifiMode.UNKNOWN
    var deviceModel = DeviceModel.UNKNOWN
    private var isInit = false

    var deviceId: String = ""

    enum class RadioMode(val id: Int) {
        UNKNOWN(-1), NO_EXIST(0), SATEL(1), TWO_WAT(2)
    }

    enum class TiltMode(val id: Int) {
        UNKNOWN(-1), NO_EXIST(0), TILT(1), TILT_NEW(2)
    }

    enum class WifiMode(val id: Int) {
        UNKNOWN(-1), NO_EXIST(0), WIFI(2)
    }

    enum class DeviceModel(val id: Int) {
        UNKNOWN(-1), IRO_G3B(0), PRO_PRO2(1), PRO_PRO2_NO_TILT(2), RAY_MAX(3)
    }

    /**
     * Each capability comes from one character position: 1 for radio, 2 for tilt, 5 for wifi and 6
     * for model, so "01200210" gives SATEL, TILT_NEW, WIFI and PRO_PRO2.
     */
    fun initStatus(partNumber: String) {
        // Once isInit is true, later calls do nothing until reset; a wrong length returns before
        // the flag is set, so a valid part number can still be decoded later.
        if (isInit) return
        if (partNumber.length != 8) return
        radioMode = when (partNumber[1].toString().toIntOrZero()) {
            0 -> RadioMode.NO_EXIST
            1 -> RadioMode.SATEL
            2 -> RadioMode.TWO_WAT
            else -> {
                RadioMode.UNKNOWN
            }
        }

        tiltMode = when (partNumber[2].toString().toIntOrZero()) {
            0 -> TiltMode.NO_EXIST
            1 -> TiltMode.TILT
            2 -> TiltMode.TILT_NEW
            else -> {
                // Unlike the other fields, an unrecognised tilt digit falls back to TILT rather
                // than UNKNOWN.
                TiltMode.TILT
            }
        }

        // Digit 1 has no WifiMode, so it yields UNKNOWN.
        wifiMode = when (partNumber[5].toString().toIntOrZero()) {
            0 -> WifiMode.NO_EXIST
            2 -> WifiMode.WIFI
            else -> {
                WifiMode.UNKNOWN
            }
        }

        deviceModel = when (partNumber[6].toString().toIntOrZero()) {
            0 -> DeviceModel.IRO_G3B
            1 -> DeviceModel.PRO_PRO2
            2 -> DeviceModel.PRO_PRO2_NO_TILT
            // Digits 3 and 4 both map to RAY_MAX.
            3 -> DeviceModel.RAY_MAX
            4 -> DeviceModel.RAY_MAX
            else -> {
                DeviceModel.UNKNOWN
            }
        }
        isInit = true
    }

    fun reset() {
        isActive = false
        radioMode = RadioMode.UNKNOWN
        tiltMode = TiltMode.UNKNOWN
        wifiMode = WifiMode.UNKNOWN
        deviceModel = DeviceModel.UNKNOWN
        isInit = false
        deviceId = ""
    }
}
