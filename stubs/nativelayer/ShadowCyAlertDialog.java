// Stand-in for the game's native layer behind CyAlertDialog's native methods.
package nativelayer;

import org.lorvanix.CoreLib.Utils.CyAlertDialog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements( CyAlertDialog.class )
public class ShadowCyAlertDialog extends ShadowActivity
{
    @Implementation
    protected static void onPressedButton( int a_iDialogID, int a_ButtonPressed, String a_EditText, boolean a_ButtonPressedByUnity )
    {
        NativeLayer.Record( "CyAlertDialog.onPressedButton", a_iDialogID, a_ButtonPressed, a_EditText, a_ButtonPressedByUnity );
    }

    @Implementation
    protected static void onNativeInit( Class<?> classType )
    {
        NativeLayer.Record( "CyAlertDialog.onNativeInit", classType.getSimpleName() );
    }
}
