// Stand-in for the game's native layer behind CyAndroidPermissionsManager's native methods.
package nativelayer;

import org.lorvanix.GameLib.Managers.CyAndroidPermissionsManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( CyAndroidPermissionsManager.class )
public class ShadowCyAndroidPermissionsManager
{
    @Implementation
    protected static void onNativeInit( Class<?> a_nativeClass )
    {
        NativeLayer.Record( "CyAndroidPermissionsManager.onNativeInit", a_nativeClass.getSimpleName() );
    }

    @Implementation
    protected static void SendAndroidPermissionPopupAnswer( int a_response )
    {
        NativeLayer.Record( "CyAndroidPermissionsManager.SendAndroidPermissionPopupAnswer", a_response );
    }
}
