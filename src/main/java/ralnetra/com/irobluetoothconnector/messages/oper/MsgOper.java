/*
 * Converts between OperationConfig objects and the binary packets exchanged with the smart
 * antenna. The constructor reads the first byte as a type code. A response packet yields an
 * OperationConfig holding only a success flag and logs any error code, while any other type is
 * decoded as a full configuration. The static factories build outgoing packets: a one-byte get
 * request, a 65-byte set request and a plain-text command. getRtcmCode supplies the RTCM byte for
 * the set request.
 */
package ralnetra.com.irobluetoothconnector.messages.oper;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import ralnetra.com.irobluetoothconnector.BltLogger;

public class MsgOper {
    //region Tags
    private static final String TAG = MsgOper.class.getName();

    //endregion

    //region Consts
    private static final int IRO_CONFIG_TYPE_GET = 0;
    /**
     * Type codes sit in the first byte of a packet, and the constructor decodes every value other
     * than the response code as a configuration.
     */
    private static final int IRO_CONFIG_TYPE_SET = 1;
    private static final int IRO_CONFIG_TYPE_RES = 2;

    /**
     * Mode byte: the decoder maps only 1 to rover and any other value to base.
     */
    private static final int BASE = 0;
    private static final int ROVER = 1;

    /**
     * Link byte: only 0 decodes as NTRIP, and anything else decodes as radio.
     */
    private static final int LINK_NTRIP = 0;
    private static final int LINK_RADIO = 1;

    /**
     * The decoder also accepts RTCM_3 as GPS-only, but getRtcmCode emits 19 for that case, never
     * 3.
     */
    private static final int RTCM_2 = 2;
    private static final int RTCM_3 = 3;
    private static final int RTCM_3_GPS = 19;
    private static final int RTCM_3_GPS_GLO = 35;
    private static final int RTCM_3_GPS_GLO_BDS = 51;

    /**
     * Base link byte: only 0 decodes as internal, and any other value as external.
     */
    private static final int BASE_LINK_EXTERNAL = 1;
    private static final int BASE_LINK_INTERNAL = 0;

    private static final int DISABLE = 0;

    /**
     * Only RESPONSE_SUCCESS sets the success flag, and the other codes just pick a log message.
     */
    private static final int RESPONSE_SUCCESS = 0;
    private static final int RESPONSE_ERR_UNKNOWN = 1;
    private static final int RESPONSE_ERR_LEN = 2;
    private static final int RESPONSE_ERR_PARAM = 3;
    private static final int RESPONSE_ERR_NAME = 4;
    private static final int RESPONSE_ERR_ID = 5;
    private static final int RESPONSE_ERR_INTERNAL = 6;

    //endregion

    //region Fields
    private final OperationConfig config;
    //endregion

    //region Ctor
    public MsgOper(byte[] pkt) {
        // Non-empty input that is too short makes ByteBuffer throw BufferUnderflowException in the
        // reads below.
        if (pkt == null || pkt.length == 0) {
            BltLogger.warning(TAG, "Invalid operation command! call with null value.");
            throw new IllegalArgumentException("Null stream for radio object!");
        }
        // Multi-byte fields are read little-endian, and this get consumes the type code, so the
        // next read starts at the mode byte.
        ByteBuffer buff = ByteBuffer.wrap(pkt).order(ByteOrder.LITTLE_ENDIAN);
        if (buff.get() != IRO_CONFIG_TYPE_RES) {
            OperationConfig.OperationMode operationMode = buff.get() == ROVER ? OperationConfig.OperationMode.ROVER : OperationConfig.OperationMode.BASE;
            OperationConfig.RoverLinkType roverLinkType = buff.get() == LINK_NTRIP ? OperationConfig.RoverLinkType.NTRIP : OperationConfig.RoverLinkType.RADIO;
            // For example, a byte of 35 gives RTCM3_GPS_GLO, 3 or 19 gives RTCM3_GPS, and an
            // unmatched value such as 0 leaves OFF.
            byte type = buff.get();
            OperationConfig.RTCM_TYPES rtcm = OperationConfig.RTCM_TYPES.OFF;
            if (type == RTCM_3)
                rtcm = OperationConfig.RTCM_TYPES.RTCM3_GPS;
            else if (type == RTCM_3_GPS) {
                rtcm = OperationConfig.RTCM_TYPES.RTCM3_GPS;
            } else if (type == RTCM_3_GPS_GLO) {
                rtcm = OperationConfig.RTCM_TYPES.RTCM3_GPS_GLO;
            } else if (type == RTCM_3_GPS_GLO_BDS) {
                rtcm = OperationConfig.RTCM_TYPES.RTCM3_GPS_GLO_BDS;
            } else if (type == RTCM_2) {
                rtcm = OperationConfig.RTCM_TYPES.RTCM2;
            }
            OperationConfig.BaseLinkType baseLinkType = buff.get() == BASE_LINK_INTERNAL ? OperationConfig.BaseLinkType.INTERNAL : OperationConfig.BaseLinkType.EXTERNAL;
            // skip unused fields
            buff.get();
            buff.getShort();
            // The configuration layout totals 64 bytes: six single bytes, a short, two ints, four
            // doubles and a 16-byte name.
            int baseID = buff.getInt();
            int logRate = buff.getInt();
            double _basePosLat = buff.getDouble();
            double _basePosLon = buff.getDouble();
            double _geoidAntHeight = buff.getDouble();
            double _antH = buff.getDouble();
            byte[] key = new byte[16];
            buff.get(key, 0, key.length);
            // Name length is the index of the first zero byte, so the bytes 'B','1',0 give sz = 2
            // and the name "B1".
            int sz;
            for (sz = 0; sz < key.length; sz++) {
                if (key[sz] == 0x00)
                    break;
            }
            // a name without terminator is treated as empty
            if (sz >= key.length)
                sz = 0;

            String baseName = new String(key, 0, sz);
            config = new OperationConfig(
                    operationMode,
                    roverLinkType,
                    baseName,
                    baseID,
                    _basePosLat, _basePosLon, _geoidAntHeight,
                    rtcm, OperationConfig.BASE_LOG_RATE.createFrom(logRate),
                    baseLinkType);
            // This constructor call passes no antenna height, so it is assigned afterwards.
            config.antH = _antH;
        } else {
            // A response carries only this result byte after the type code.
            byte result = buff.get();
            this.config = new OperationConfig(result == RESPONSE_SUCCESS);
            switch (result) {
                case RESPONSE_SUCCESS:
                    break;
                case RESPONSE_ERR_ID:
                    Log.e(TAG, "smart antenna: invalid ID sent to smart antenna");
                    break;
                case RESPONSE_ERR_LEN:
                    Log.e(TAG, "smart antenna: invalid request sent to smart antenna");
                    break;
                case RESPONSE_ERR_NAME:
                    Log.e(TAG, "smart antenna: invalid name sent to smart antenna");
                    break;
                case RESPONSE_ERR_PARAM:
                    Log.e(TAG, "smart antenna: invalid parameter sent to smart antenna");
                    break;
                case RESPONSE_ERR_UNKNOWN:
                    Log.e(TAG, "smart antenna: unknown command type sent to smart antenna");
                    break;
                case RESPONSE_ERR_INTERNAL:
                    Log.e(TAG, "smart antenna: internal error occurred");
                    break;
                default:
                    Log.e(TAG, "unknown response received from smart antenna");
                    break;
            }
        }
    }
    //endregion

    //region Props
    public OperationConfig getConfig() {
        return config;
    }
    //endregion

    //region Methods
    public static byte[] createSetConfig_CMD(OperationConfig config) {
        // Fixed fields fill the first 45 bytes (five single bytes, two ints, four doubles),
        // leaving 20 for the name and its zero terminator, and unused bytes stay zero.
        byte[] data;
        try {
            data = new byte[65];
            // Multi-byte fields are written big-endian.
            ByteBuffer buff = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
            buff.put((byte) IRO_CONFIG_TYPE_SET);
            buff.put((byte) (config.operationMode == OperationConfig.OperationMode.BASE ? BASE : ROVER));
            buff.put((byte) (config.linkType == OperationConfig.RoverLinkType.NTRIP ? LINK_NTRIP : LINK_RADIO));
            buff.put((byte) (config.baseLinkType == OperationConfig.BaseLinkType.INTERNAL ? BASE_LINK_INTERNAL : BASE_LINK_EXTERNAL));
            buff.put((byte) getRtcmCode(config.rtcmType));
            buff.putInt(config.baseID);
            buff.putInt(config.logRate.getRate());
            buff.putDouble(config.baseLat);
            buff.putDouble(config.baseLon);
            buff.putDouble(config.baseH);
            buff.putDouble(config.antH);
            // getBytes uses the platform default charset, so the byte count, not the character
            // count, limits the name to 19.
            buff.put(config.baseName.getBytes());
            buff.put((byte) 0x00);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    /**
     * Maps an RTCM enum to its byte code, for example RTCM3_GPS_GLO to 35, and OFF gives 0.
     */
    private static int getRtcmCode(OperationConfig.RTCM_TYPES t) {
        switch (t) {
            case RTCM2:
                return RTCM_2;
            case RTCM3_GPS:
                return RTCM_3_GPS;
            case RTCM3_GPS_GLO:
                return RTCM_3_GPS_GLO;
            case RTCM3_GPS_GLO_BDS:
                return RTCM_3_GPS_GLO_BDS;
            case OFF:
            default:
                return 0;
        }
    }

    /**
     * Unlike the other factories, this returns UTF-8 text with no type byte or terminator.
     */
    public static byte[] createSetHere_CMD() {
        String command = "set status baseinfo here";
        return command.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] createGetConfig_CMD() {
        // A get request is the type byte alone, with no payload.
        return new byte[]{(byte) IRO_CONFIG_TYPE_GET};
    }
    //endregion
}
