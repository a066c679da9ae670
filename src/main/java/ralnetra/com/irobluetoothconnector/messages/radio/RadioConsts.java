/*
 * Collects integer codes and display names for radio commands, channel spacing, modulation schemes
 * and transmit states in one interface.
 */
package ralnetra.com.irobluetoothconnector.messages.radio;

public interface RadioConsts {
    //region Consts
    int CMD_CONFIG = 1;
    int CMD_TRANS_STAT = 2;
    int CMD_GET_POWER = 3;
    int CMD_REPEAT = 20;
    int CMD_FEC = 21;
    int CMD_PROTOCOL = 22;
    int CMD_CHANNEL = 23;
    int CMD_SET_POWER = 24;
    int CMD_RESET_FACT = 50;

    int SPACING_12 = 1;
    int SPACING_25 = 2;
    int ENABLE = 1;
    int DISABLE = 0;

    /**
     * Each MOD_INDEX value pairs with the MOD_NAME that has the same suffix.
     */
    int MOD_INDEX_SATEL_3AS = 0;
    int MOD_INDEX_PAC_4FSK = 1;
    int MOD_INDEX_PAC_GMSK = 2;
    int MOD_INDEX_TRIM_450sP = 3;
    int MOD_INDEX_TRIM_450sT = 4;
    String MOD_NAME_SATEL_3AS = "SATEL_3AS";
    String MOD_NAME_PAC_4FSK = "PAC_4FSK";
    String MOD_NAME_PAC_GMSK = "PAC_GMSK";
    String MOD_NAME_TRIM_450sP = "TRIM_450s(P)";
    String MOD_NAME_TRIM_450sT = "TRIM_450s(T)";

    /**
     * SEND (1) and RECEIVE (2) combine bitwise into SEND_AND_RECEIVE (3), while OFF (4) and
     * DISABLE (8) take the next separate bits.
     */
    int TRANSMIT_NOTHING = 0;
    int TRANSMIT_RECEIVE = 2;
    int TRANSMIT_SEND = 1;
    int TRANSMIT_SEND_AND_RECEIVE = 3;
    int TRANSMIT_DISABLE = 8;
    int TRANSMIT_OFF = 4;

    int MAX_CHANNEL_NUM = 10;

    //endregion
}
