// Stand-in for Google's advertising id client (com.google.android.gms.ads.identifier), an ad service that can't
// run here: one id for the device, random, with the user's limit-ad-tracking choice that the caller sets.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient
{
    private static final String s_deviceId = UUID.randomUUID().toString();
    public static boolean s_limitAdTracking = false;

    public static Info getAdvertisingIdInfo( Context a_context )
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
    {
        return new Info( s_deviceId, s_limitAdTracking );
    }

    public static final class Info
    {
        private final String m_id;
        private final boolean m_limitAdTracking;

        Info( String a_id, boolean a_limitAdTracking )
        {
            m_id = a_id;
            m_limitAdTracking = a_limitAdTracking;
        }

        public String getId()
        {
            return m_id;
        }

        public boolean isLimitAdTrackingEnabled()
        {
            return m_limitAdTracking;
        }
    }
}
