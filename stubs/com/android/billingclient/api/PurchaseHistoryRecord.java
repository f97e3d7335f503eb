// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that can't run here: see PlayStoreStandIn.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord
{
    private final String m_originalJson;
    private final String m_signature;
    final JSONObject m_json;

    public PurchaseHistoryRecord( String a_originalJson, String a_signature ) throws JSONException
    {
        m_originalJson = a_originalJson;
        m_signature = a_signature;
        m_json = new JSONObject( a_originalJson );
    }

    public String getOriginalJson()
    {
        return m_originalJson;
    }

    public String getSignature()
    {
        return m_signature;
    }

    public String getPurchaseToken()
    {
        return m_json.optString( "purchaseToken" );
    }

    public List<String> getProducts()
    {
        return Collections.singletonList( m_json.optString( "productId" ) );
    }

    public long getPurchaseTime()
    {
        return m_json.optLong( "purchaseTime" );
    }
}
