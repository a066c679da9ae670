/*
 * Static wrappers over android.util.Log that prepend a fixed prefix to every tag and map each
 * level to the matching Log call.
 */
package ralnetra.com.irobluetoothconnector;

import android.util.Log;

public class BltLogger {

    /**
     * Fixed switch: while true every method writes to logcat, and false would silence them all.
     */
    private static final boolean logcat = true;
    private static final String PREFIX_TAG = "raylog:";

    public static void error(String tag, String msg) {
        if (logcat)
            Log.e(PREFIX_TAG + tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (logcat)
            Log.d(PREFIX_TAG + tag, msg);
    }

    public static void warning(String tag, String msg) {
        if (logcat)
            Log.w(PREFIX_TAG + tag, msg);
    }

    public static void info(String tag, String msg) {
        if (logcat)
            Log.i(PREFIX_TAG + tag, msg);
    }

    public static void exception(String tag, Exception ex) {
        if (logcat)
            Log.e(PREFIX_TAG + tag, ex.toString(), ex);
    }
}
