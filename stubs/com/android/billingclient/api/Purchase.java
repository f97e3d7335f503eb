// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that can't run here: see PlayStoreStandIn.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
    public static final class PurchaseState
    {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String m_originalJson;
    private final String m_signature;
    final JSONObject m_json;

    public Purchase( String a_originalJson, String a_signature ) throws JSONException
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

    public String getOrderId()
    {
        return m_json.optString( "orderId" );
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

    // the receipt's state: 0 purchased, 4 pending
    public int getPurchaseState()
    {
        return m_json.optInt( "purchaseState" ) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged()
    {
        return m_json.optBoolean( "acknowledged" );
    }

    @Override
    public String toString()
    {
        return "Purchase. Json: " + m_originalJson;
    }
}
