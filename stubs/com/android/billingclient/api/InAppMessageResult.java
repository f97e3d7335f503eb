// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that can't run here: see PlayStoreStandIn.
package com.android.billingclient.api;

public class InAppMessageResult
{
    public static final class InAppMessageResponseCode
    {
        public static final int NO_ACTION_NEEDED = 0;
        public static final int SUBSCRIPTION_STATUS_UPDATED = 1;
    }

    private final int m_responseCode;

    InAppMessageResult( int a_responseCode )
    {
        m_responseCode = a_responseCode;
    }

    public int getResponseCode()
    {
        return m_responseCode;
    }
}
