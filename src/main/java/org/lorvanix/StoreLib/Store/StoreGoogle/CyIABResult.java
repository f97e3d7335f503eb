package org.lorvanix.StoreLib.Store.StoreGoogle;

import com.android.billingclient.api.BillingClient;

// The outcome of a Google Play Billing request: a BillingClient.BillingResponseCode and its message.

public class CyIABResult
{
    private final int m_iResponse;
    private final String m_strMessage;

    public CyIABResult(int a_iResponse, String a_strMessage)
    {
        m_iResponse = a_iResponse;
        m_strMessage = a_strMessage;
    }

    public boolean isSuccess()
    {
        return m_iResponse == BillingClient.BillingResponseCode.OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return "IABResult: " + m_iResponse + " (" + m_strMessage + ")";
    }
}
