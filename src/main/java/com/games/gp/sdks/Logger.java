/*
 * Sends the SDK's info, debug and error messages, and stack traces, to the Android log under the
 * tag GPSDK, which the tests filter on.
 */
package com.games.gp.sdks;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class Logger {
    public static final String TAG = "GPSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void printStackTrace(Throwable e) {
        Log.e(TAG, "", e);
    }
}
