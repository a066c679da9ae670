/*
 * Holds the byte and integer codes the connector shares: a five-byte stream header, two operator
 * modes, status message type codes, Bluetooth message type codes and logging modes. MessageParser
 * compares the first byte of a status packet against the TYPE_MSG_* values to choose a decoder.
 */
package ralnetra.com.irobluetoothconnector

object RayMessagesConstants {

    /** Ray Stream message Header */
    const val  R0 :Byte = 0x52
    const val  R1 :Byte = 0x61
    const val  R2 :Byte = 0x79
    const val  R3 :Byte = 0x7E
    const val  R4 :Byte = 0x3E

    const val IRO_OPER_BASE = 0
    const val IRO_OPER_ROVER = 1

    /**
     * Status message codes all lie below 0x80, so a signed byte read from a packet and widened
     * with toInt equals the matching constant.
     */
    const val TYPE_MSG_SATELLITE = 0x3C
    const val TYPE_MSG_SAT_PACK = 0x3B
    const val TYPE_MSG_DOP = 0x3D
    const val TYPE_MSG_VCV = 0x3E
    const val TYPE_MSG_SIGMA = 0x3F
    const val TYPE_MSG_POSITION = 0x40
    const val TYPE_MSG_VELOCITY = 0x41
    const val TYPE_MSG_SOL = 0x42
    const val TYPE_MSG_BASE = 0x43
    const val TYPE_MSG_OEM = 0x4B
    const val TYPE_MSG_EPOCH = 0x4C
    const val TYPE_MSG_BASELINE = 0x4E
    const val TYPE_MSG_RTK_RESET_STATUS = 0x51
    const val TYPE_MSG_GEO_ATLAS_INFO = 0x52
    const val TYPE_MSG_ADVANCED_SATELLITE_INFO = 0x53
    /**
     * Bluetooth message codes run from 0x00 to 0x21, a range separate from the 0x3B to 0x53 status
     * codes above.
     */
    const val TYPE_BLT_INF = 0x00
    const val TYPE_BLT_BIN = 0x01
    const val TYPE_BLT_CMD = 0x02
    const val TYPE_BLT_NMEA = 0x03
    const val TYPE_BLT_RTCM = 0x04
    const val TYPE_BLT_TILT = 0x05
    const val TYPE_BLT_RADIO = 0x06
    const val TYPE_BLT_LOG = 0x07
    const val TYPE_BLT_OPER = 0x08
    const val TYPE_BLT_RTK = 0x09
    const val TYPE_BLT_License = 0x0a
    const val TYPE_BLT_RESET = 0x0b
    const val TYPE_BLT_DEV_STAT = 0x0c
    const val TYPE_BLT_FILE = 0x0d

    const val TYPE_BLT_RESPONSE = 0x0e
    const val TYPE_BLT_SHUTDOWN  = 0x0f

    const val TYPE_BLT_GSM_SOURCE_TABLE = 0x10
    const val TYPE_BLT_GSM_EVENT = 0x11
    const val TYPE_BLT_GSM_PROFILE = 0x12
    const val TYPE_BLT_GSM_DATA = 0x13
    const val TYPE_BLT_GSM_SIM = 0x14
    const val TYPE_BLT_GSM_POWER = 0x15

    const val TYPE_BTL_UPDATE_START = 0x16
    const val TYPE_BTL_UPDATE_CHUNK = 0x17
    const val TYPE_BTL_UPDATE_APPLY = 0x18
    const val TYPE_BTL_UPDATE_STATUS = 0x19

    const val TYPE_BTL_SERIAL_PORT = 0x1a
    const val TYPE_BTL_TILT_MODE = 0x1b
    const val TYPE_BTL_GET_ATLAS_INFO = 0x1c

    const val TYPE_BTL_SET_ADVANCED_SATELLITE_INFO = 0x1e
    const val TYPE_BTL_ADVANCED_SATELLITE_INFO = 0x1f

    const val TYPE_BTL_RESET_RTK = 0x20

    const val TYPE_BTL_GEO_ENABLE = 0x21

    /**
     * Logging mode values.
     */
    const val LOGGING_DISABLE = 0x00
    const val LOGGING_STATIC = 0x01
    const val LOGGING_KINEMATIC = 0x02
}
