package org.lorvanix.CoreLib.Common;

import android.util.Log;

// Log output of the Lorvanix libraries.

public class CyDebug
{
    public static void i( String a_tag, String a_message )
    {
        Log.i( a_tag, a_message );
    }

    public static void d( String a_tag, String a_message )
    {
        Log.d( a_tag, a_message );
    }

    public static void w( String a_tag, String a_message )
    {
        Log.w( a_tag, a_message );
    }

    public static void e( String a_tag, String a_message, Throwable a_throwable )
    {
        Log.e( a_tag, a_message == null ? "" : a_message, a_throwable );
    }
}
