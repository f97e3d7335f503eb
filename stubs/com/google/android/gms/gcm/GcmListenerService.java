// Stand-in for Google Cloud Messaging's listener service (com.google.android.gms.gcm), a push service that can't
// run here: the service that Google's messaging would start with each push message.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
    public void onMessageReceived( String a_from, Bundle a_data )
    {
    }

    @Override
    public IBinder onBind( Intent a_intent )
    {
        return null;
    }
}
