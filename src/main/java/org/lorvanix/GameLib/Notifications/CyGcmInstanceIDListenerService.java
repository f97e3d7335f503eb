/*
 * Handles Google Play services token refresh callbacks by only passing a fixed tag and message to
 * CyDebug.i.
 */
package org.lorvanix.GameLib.Notifications;

import com.google.android.gms.iid.InstanceIDListenerService;

import org.lorvanix.CoreLib.Common.CyDebug;

public class CyGcmInstanceIDListenerService extends InstanceIDListenerService
{
    @Override
    public void onTokenRefresh()
    {
        CyDebug.i("CyGcmInstanceIDListenerService", "onTokenRefresh");
    }
}
