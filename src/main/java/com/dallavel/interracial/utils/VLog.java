/*
 * Formats its arguments with String.format and logs the result as a warning under one fixed tag.
 */
package com.dallavel.interracial.utils;

import android.util.Log;

public class VLog {
    private static final String TAG = "Interracial";

    public static void w(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }
}
