// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that can't run here: see PlayStoreStandIn.
// A purchase holds what its record in the history holds, and its state.
package com.android.billingclient.api;

import org.json.JSONException;

public class Purchase extends PurchaseHistoryRecord
{
    public static final class PurchaseState
    {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public Purchase( String a_originalJson, String a_signature ) throws JSONException
    {
        super( a_originalJson, a_signature );
    }

    public String getOrderId()
    {
        return m_json.optString( "orderId" );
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
        return "Purchase. Json: " + getOriginalJson();
    }
}
