package org.lorvanix.GameLib.Managers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import org.lorvanix.CoreLib.Common.CyUnityActivity;

/**
 * Bridges Android runtime permission prompts to the native side. Answers come back through the
 * activity event listener and go out through SendAndroidPermissionPopupAnswer.
 */
public class CyAndroidPermissionsManager implements CyUnityActivity.ActivityEventsListener
{
	private static final String TAG = "CyAndroidPermissionsManager";

    // answers sent to the native side
    private static int PERMISSION_GRANTED = 0;
    private static int PERMISSION_DENIED = 1;
    private static int PERMISSION_ALWAYS_DENIED = 2;


	// ---------------------------------------------------------------------------------------------
	// purpose:		CyAndroidPermissionsManager is a manager in charge of calling the native java
    //          side to request permissions from the user
	// ---------------------------------------------------------------------------------------------


	// ---------------------------------------------------------------------------------------------
	// members

	private static Activity s_hostActivity = null;
    private String m_strRequestingPermission;


	// ---------------------------------------------------------------------------------------------
	// initialise the manager
	public void Initialise( /*void*/ )
	{
		// Initialise must run before any other method, because every call uses this static
		// activity.
		s_hostActivity = CyUnityActivity.s_pGameActivity;
        // An empty name means no request is pending.
        m_strRequestingPermission = "";

        CyUnityActivity.RegisterEventsListener( this, CyUnityActivity.EVENT_PERMISSIONS_RESULT );
	}


	// ---------------------------------------------------------------------------------------------
	// check if a permission has already been granted
	public boolean IsPermissionGranted( String a_permission /*String*/ )
	{
         return ( ContextCompat.checkSelfPermission( s_hostActivity, a_permission ) == PackageManager.PERMISSION_GRANTED );
	}


	// ---------------------------------------------------------------------------------------------
	// check if a permission has been refused before
	public boolean HasBeenRefusedPreviously( String a_permission /*String*/ )
	{
        // After a denial, Android returns true here only if the user did not also choose "never
        // ask again".
        return ActivityCompat.shouldShowRequestPermissionRationale( s_hostActivity, a_permission );
	}

    // ---------------------------------------------------------------------------------------------
    // request permission from the user (ignored while another request is pending)
    public void RequestPermission( String a_permission /*String*/ )
    {
        // Only one prompt is tracked at a time. Calls made while one is pending are dropped and
        // get no answer.
        if( m_strRequestingPermission.length() == 0 )
        {
            m_strRequestingPermission = a_permission;

            // 8192 tags requests from this manager, and the result handler ignores any other
            // request code.
            ActivityCompat.requestPermissions( s_hostActivity, new String[]{a_permission}, 8192 );
        }
    }

    // ---------------------------------------------------------------------------------------------
    // send the user to the app's settings page so the permission can be granted manually
    public void OpenPermissionsSettings( /*void*/ )
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + s_hostActivity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_HISTORY drops the settings screen once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        s_hostActivity.startActivity(intent);
    }


	// ---------------------------------------------------------------------------------------------
	// -- CALLBACKS --
	// ---------------------------------------------------------------------------------------------

	// ---------------------------------------------------------------------------------------------
	// handle the various activity events we've registered to
	@Override
	public boolean onHandleActivityEvent(int a_eventType /* int */, Activity a_activity /* Activity */,
	                                     Object a_parameter /* Object */, int a_requestCode /* int */, int a_resultCode /* int */)
	{
		switch( a_eventType )
		{

            // -----------------------------------------------------------------------------------------
            // request permission results
            case CyUnityActivity.EVENT_PERMISSIONS_RESULT:
            {
                if( a_requestCode == 8192 )
                {
                    // check if permission granted or declined
                    int[] grantResults = ( int[] )a_parameter;

                    // An empty result array, as when the prompt is interrupted, counts as a
                    // denial.
                    if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                    {
                        SendAndroidPermissionPopupAnswer( PERMISSION_GRANTED );
                    }
                    else
                    {
                        // A denial with no rationale means the user chose "never ask again" or the
                        // permission is blocked, so only the settings page can grant it now.
                        if( !HasBeenRefusedPreviously( m_strRequestingPermission ) )
                        {
                            SendAndroidPermissionPopupAnswer( PERMISSION_ALWAYS_DENIED );
                        }
                        else
                        {
                            SendAndroidPermissionPopupAnswer( PERMISSION_DENIED );
                        }
                    }

                    // Clearing the name lets the next RequestPermission through, whatever the
                    // outcome.
                    m_strRequestingPermission = "";
                } // requestCode == 8192

            } break; // request permission results




			default:
			{

			} break;

        } // switch( a_eventType )

		return false;
	}

    // native callback
    static public native void onNativeInit( Class<?> a_nativeClass );
    static public native void SendAndroidPermissionPopupAnswer( int a_response /* int */ );
}
