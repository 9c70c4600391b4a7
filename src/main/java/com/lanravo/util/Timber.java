package com.lanravo.util;

import android.util.Log;

import com.lanravo.Lanravo;

/**
 * The SDK's log facade over android.util.Log. Messages are formatted only when arguments are given.
 */
public class Timber {

    private static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        Log.e(Lanravo.TAG, format(message, args), t);
    }

    public static void e(String message, Object... args) {
        Log.e(Lanravo.TAG, format(message, args));
    }

    public static void d(String message, Object... args) {
        Log.d(Lanravo.TAG, format(message, args));
    }
}
