package org.lorvanix.CoreLib.Common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// The game's activity: hands its events on to the listeners registered for them.

public class CyUnityActivity extends UnityPlayerActivity
{
    public interface ActivityEventsListener
    {
        boolean onHandleActivityEvent( int eventId, Activity activity, Object extra, int requestCode, int resultCode );
    }

    // event bits of a listener's mask
    public static final int EVENT_PAUSE = 4;
    public static final int EVENT_RESUME = 8;
    public static final int EVENT_ACTIVITY_RESULT = 16;
    public static final int EVENT_PERMISSIONS_RESULT = 512;

    public static Activity s_pGameActivity = null;
    public static volatile boolean s_bGamePaused = false;

    private static final Map<ActivityEventsListener, Integer> s_listeners = new LinkedHashMap<>();

    public static void RegisterEventsListener( ActivityEventsListener a_listener, int a_mask )
    {
        synchronized ( s_listeners )
        {
            s_listeners.put( a_listener, a_mask );
        }
    }

    public static void UnregisterEventsListener( ActivityEventsListener a_listener )
    {
        synchronized ( s_listeners )
        {
            s_listeners.remove( a_listener );
        }
    }

    private void DispatchEvent( int a_eventId, Object a_extra, int a_requestCode, int a_resultCode )
    {
        ArrayList<Map.Entry<ActivityEventsListener, Integer>> listeners;
        synchronized ( s_listeners )
        {
            listeners = new ArrayList<>( s_listeners.entrySet() );
        }
        for ( Map.Entry<ActivityEventsListener, Integer> entry : listeners )
        {
            if ( ( entry.getValue() & a_eventId ) != 0 )
            {
                entry.getKey().onHandleActivityEvent( a_eventId, this, a_extra, a_requestCode, a_resultCode );
            }
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        s_pGameActivity = this;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        s_bGamePaused = true;
        DispatchEvent( EVENT_PAUSE, null, 0, 0 );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        s_bGamePaused = false;
        DispatchEvent( EVENT_RESUME, null, 0, 0 );
    }

    @Override
    protected void onActivityResult( int a_requestCode, int a_resultCode, Intent a_data )
    {
        super.onActivityResult( a_requestCode, a_resultCode, a_data );
        DispatchEvent( EVENT_ACTIVITY_RESULT, a_data, a_requestCode, a_resultCode );
    }

    @Override
    public void onRequestPermissionsResult( int a_requestCode, String[] a_permissions, int[] a_grantResults )
    {
        super.onRequestPermissionsResult( a_requestCode, a_permissions, a_grantResults );
        DispatchEvent( EVENT_PERMISSIONS_RESULT, a_grantResults, a_requestCode, 0 );
    }
}
