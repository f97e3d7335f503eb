/*
 * Writes tagged messages to the Android log. Verbose, info and warning output appears only while
 * EnableDebug is true.
 */
package com.calranor.orion.privacycore.logger;

import android.util.Log;

public class Logger
{
    private static final String TAG = "PrivacyCoreLib";

    /**
     * Public, static and mutable, so any caller can turn debug output on or off at run time.
     */
    public static boolean EnableDebug = false;

    public static void logVerbose(String message)
    {
        if (EnableDebug)
        {
            Log.v(TAG, "[VERB] " + message);
        }
    }

    public static void logInfo(String message)
    {
        if (EnableDebug)
        {
            Log.i(TAG, "[INFO] " + message);
        }
    }

    public static void logWarning(String message)
    {
        if (EnableDebug)
        {
            Log.w(TAG, "[WARN] " + message);
        }
    }
    /**
     * Not gated by EnableDebug, so errors are always logged.
     */
    public static void logError(String message)
    {
        Log.e(TAG, "[ERROR] " + message);
    }
}
