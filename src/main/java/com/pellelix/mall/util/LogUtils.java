/*
 * Static wrappers over android.util.Log that always log under the tag "pellelix".
 */
package com.pellelix.mall.util;

import android.util.Log;

/**
 * Log output under one tag.
 */
public class LogUtils {

    private static final String TAG = "pellelix";

    public static void i(String msg) {
        // String.valueOf turns a null msg into "null", so Log never receives a null message.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
