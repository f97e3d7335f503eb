package com.calranor.orion.monetisationcore;

import android.util.Log;

public class Utils
{
    private static final String TAG = "MonetisationCoreLib";

    public static boolean EnableDebug = false;

    public static boolean isEnableDebug()
    {
        return EnableDebug;
    }

    public static void Log(String message)
    {
        if (EnableDebug)
        {
            Log.i(TAG, "[INFO] " + message);
        }
    }

    public static void LogWarning(String message)
    {
        if (EnableDebug)
        {
            Log.w(TAG, "[WARN] " + message);
        }
    }

    public static void LogError(String message)
    {
        Log.e(TAG, "[ERROR] " + message);
    }
}
