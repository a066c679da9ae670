/*
 * Collects the numeric codes and labels shared by command building and reply parsing: command
 * bytes that open each frame, on/off and spacing values, transmit-status codes, protocol indices
 * with display names, and a radio model enum. Keeping them in an interface's companion lets other
 * files import each one statically.
 */
package ralnetra.com.irobluetoothconnector.messages.radio

interface RadioConstValues {
    companion object {
        /**
         * Byte values used for every on/off field, both when building commands and when validating
         * replies.
         */
        const val ENABLE = 1
        const val DISABLE = 0
        const val CMD_CONFIG = 0x01
        const val CMD_SET_POWER = 0x18
        const val CMD_GET_POWER = 0x03
        const val CMD_TRANS_STAT = 0x02
        const val CMD_REPEAT = 0x14
        const val CMD_FEC = 0x15
        const val CMD_PROTOCOL = 0x16
        const val CMD_CHANNEL = 0x17
        const val CMD_RESET_FACT = 0x32

        const val SPACING_12 = 1
        const val SPACING_25 = 2

        /**
         * Named transmit states; MsgRadio accepts any value from 0 to 15, so a reply can carry a
         * number not listed here.
         */
        const val TRANSMIT_NOTHING = 0
        const val TRANSMIT_SEND = 1
        const val TRANSMIT_RECEIVE = 2
        const val TRANSMIT_SEND_AND_RECEIVE = 3
        const val TRANSMIT_OFF = 4
        const val TRANSMIT_DISABLE = 8

        const val MAX_CHANNEL_NUM = 10

        /**
         * Indices 0..4 are named here, while command building and parsing both accept 0..5.
         */
        const val MOD_INDEX_SATEL_3AS = 0
        const val MOD_NAME_SATEL_3AS = "SATEL 3AS(SATEL)"

        const val MOD_NAME_TRANS_EOT = "Trans EOT"
        const val MOD_INDEX_PAC_4FSK = 1
        const val MOD_NAME_PAC_4FSK = "PAC 4FSK"

        const val MOD_INDEX_PAC_GMSK = 2
        const val MOD_NAME_PAC_GMSK = "PAC GMSK(Trans EOT)"

        const val MOD_INDEX_TRIM_450sP = 3
        const val MOD_NAME_TRIM_450sP = "TRIM 450s(P)(TrimTalk)"

        const val MOD_NAME_TRIM_TALK = "TrimTalk"
        const val MOD_NAME_TRIM_MARK_III = "TrimMarkIII"

        const val MOD_INDEX_TRIM_450sT = 4
        const val MOD_NAME_TRIM_450sT = "TRIM 450s(T)"
        const val MOD_NAME_HIGHTTARGET = "HiTarget"
        const val MOD_NAME_SOUTH = "SOUTH"
        const val MOD_NAME_SATEL = "Satel"

    }


    enum class RadioModel { NONE, SATEL, TRM201 }
}
