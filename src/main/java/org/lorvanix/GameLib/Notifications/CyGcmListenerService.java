package org.lorvanix.GameLib.Notifications;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;
import org.lorvanix.CoreLib.Common.CyDebug;

/**
 * Receives GCM pushes and turns those with a non-empty "message" extra into a local notification.
 */
public class CyGcmListenerService extends GcmListenerService
{
    // ---------------------------------------------------------------------------------------------
    // purpose:		this is a helper function to convert an Object containing data to its string
    //              equivalent
    //              NOTE: the message parameters can be of different types, so the parameter is
    //              cast to its class, or an empty string is returned if it is null or of an
    //              unsupported type
    // ---------------------------------------------------------------------------------------------
    private String ConvertObjectToString( Object a_object )
    {
        // Any other type, such as Long or Double, also comes back as "".
        if( a_object != null )
        {
            // string ?
            if( a_object.getClass() == String.class )
            {
                return (String) a_object;
            }
            // we have an integer
            else if( ( a_object.getClass() == Integer.class ) || ( a_object.getClass() == int.class ) )
            {
                int value = (int) a_object;
                return Integer.toString( value );
            }
            // we have a float
            else if( ( a_object.getClass() == Float.class ) || ( a_object.getClass() == float.class ) )
            {
                float value = (float) a_object;
                return Float.toString( value );
            }
                // we have a boolean
            else if( ( a_object.getClass() == Boolean.class ) || ( a_object.getClass() == boolean.class ) )
            {
                boolean value = (boolean) a_object;
                return ( value ? "true" : "false" );
            }
        }

        // object is null or invalid
        return "";
    }


    @Override
    public void onMessageReceived( String a_from, Bundle a_data )
    {
        CyDebug.i("CyGcmListenerService", "onMessageReceived: " + a_from + " " + a_data );

        if( a_data != null )
        {
            // extract the visible message
            String message = ConvertObjectToString( a_data.get("message") );
            String title = ConvertObjectToString( a_data.get("title") );

            // concatenate key-value pairs to preserve
            String dataMessage = "{";

            // iterate through key-value pairs
            Set<String> keySet = a_data.keySet();
            // Every extra is kept, message and title included, and every value is written as a
            // JSON string. For example, message "Hi" and count 3 give
            // {"message":"Hi","count":"3"}. Key order follows the Bundle and is not fixed.
            Iterator<String> iter = keySet.iterator();

            while( iter.hasNext() )
            {
                String key = iter.next();
                dataMessage += JSONObject.quote( key ) + ":";
                dataMessage += JSONObject.quote( ConvertObjectToString( a_data.get(key) ) );

                // A comma goes only between pairs, never after the last one.
                if( iter.hasNext() == true )
                {
                    dataMessage += ",";
                }
            }

            dataMessage += "}";

            // do we have a message ?
            if( message.length() > 0 )
            {
                // A push without a message shows nothing, while an empty title is still passed on.
                generateNotification( this, title, message, dataMessage );
            }
        }
    }

    private static void generateNotification( Context context, String title, String message, String data )
    {
        // immediate push notification

        CyNotificationsManager.SchedulePushNotification( context, 0, "org.lorvanix.push", title, message, "alertAction", data );
    }
}
