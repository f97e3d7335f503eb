// Stand-in for the game's native layer behind CyNotificationsManager's native methods; GetBadgeNumber answers 0.
package nativelayer;

import org.lorvanix.GameLib.Notifications.CyNotificationsManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( CyNotificationsManager.class )
public class ShadowCyNotificationsManager
{
    @Implementation
    protected static void SetDeviceToken( String GCMDeviceToken )
    {
        NativeLayer.Record( "CyNotificationsManager.SetDeviceToken", GCMDeviceToken );
    }

    @Implementation
    protected static void onNativeInit( Class<?> param )
    {
        NativeLayer.Record( "CyNotificationsManager.onNativeInit", param.getSimpleName() );
    }

    @Implementation
    protected static void LocalNotificationCallback( String astrSKU, int aiNotificationID )
    {
        NativeLayer.Record( "CyNotificationsManager.LocalNotificationCallback", astrSKU, aiNotificationID );
    }

    @Implementation
    protected static void PushNotificationCallback( String astrSKU, int aiNotificationID )
    {
        NativeLayer.Record( "CyNotificationsManager.PushNotificationCallback", astrSKU, aiNotificationID );
    }

    @Implementation
    protected static void StorePushNotificationInfo( String gcmDeviceToken, String versionName )
    {
        NativeLayer.Record( "CyNotificationsManager.StorePushNotificationInfo", gcmDeviceToken, versionName );
    }

    @Implementation
    protected static int GetBadgeNumber()
    {
        return 0;
    }
}
