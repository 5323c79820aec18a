/*
 * Thin wrappers over Android's Log that use a shared tag when none is given and turn a null
 * message into the text "null" before logging.
 */
package cn.norrovia.base;

import android.util.Log;

/**
 * SDK 日志
 */
public class ULLog {
    private static final String TAG = "NorroVia";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        // String.valueOf prints a null message as "null", so callers can pass null messages.
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
