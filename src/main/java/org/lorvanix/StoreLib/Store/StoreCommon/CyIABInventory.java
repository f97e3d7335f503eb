package org.lorvanix.StoreLib.Store.StoreCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The products the store has details of, and the purchases the user owns, by SKU.

public class CyIABInventory
{
    public Map<String, CyIABSkuDetails> mSkuMap = new HashMap<String, CyIABSkuDetails>();
    private final Map<String, CyIABPurchase> m_purchaseMap = new HashMap<String, CyIABPurchase>();

    public CyIABSkuDetails getSkuDetails(String a_strSku)
    {
        return mSkuMap.get(a_strSku);
    }

    public boolean hasPurchase(String a_strSku)
    {
        return m_purchaseMap.containsKey(a_strSku);
    }

    public void addPurchase(CyIABPurchase a_purchase)
    {
        m_purchaseMap.put(a_purchase.getSku(), a_purchase);
    }

    public void erasePurchase(String a_strSku)
    {
        m_purchaseMap.remove(a_strSku);
    }

    public List<String> getAllOwnedSkus()
    {
        return new ArrayList<String>(m_purchaseMap.keySet());
    }
}
