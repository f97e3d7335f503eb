// Stand-in for Google's instance id listener service (com.google.android.gms.iid), a push service that can't run
// here: the service that Google's messaging would start when the registration token changes.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service
{
    public void onTokenRefresh()
    {
    }

    @Override
    public IBinder onBind( Intent a_intent )
    {
        return null;
    }
}
