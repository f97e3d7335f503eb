package org.lorvanix.StoreLib.Store.StoreCommon;

import org.json.JSONException;
import org.json.JSONObject;

// A purchase as the store's receipt gives it: the receipt's JSON and its signature.

public class CyIABPurchase
{
    private final String m_strOriginalJson;
    private final String m_strSignature;
    private final String m_strSku;
    private final String m_strOrderId;
    private final String m_strToken;

    public CyIABPurchase(String a_strOriginalJson, String a_strSignature) throws JSONException
    {
        JSONObject receipt = new JSONObject(a_strOriginalJson);
        m_strOriginalJson = a_strOriginalJson;
        m_strSignature = a_strSignature;
        m_strSku = receipt.optString("productId");
        m_strOrderId = receipt.optString("orderId");
        m_strToken = receipt.optString("purchaseToken");
    }

    public String getSku()
    {
        return m_strSku;
    }

    public String getOrderId()
    {
        return m_strOrderId;
    }

    public String getToken()
    {
        return m_strToken;
    }

    public String getOriginalJson()
    {
        return m_strOriginalJson;
    }

    public String getSignature()
    {
        return m_strSignature;
    }

    @Override
    public String toString()
    {
        return "PurchaseInfo: " + m_strOriginalJson;
    }
}
