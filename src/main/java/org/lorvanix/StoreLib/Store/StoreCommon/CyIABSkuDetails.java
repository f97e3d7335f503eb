package org.lorvanix.StoreLib.Store.StoreCommon;

import java.util.Currency;

// The store's details of one product, as they are handed to the native layer.

public class CyIABSkuDetails
{
    public String m_strSKU;
    public String m_strLocalisedPrice;
    public String m_strCurrencySymbol;
    public String m_strCurrencyCode;
    public float m_fPrice;
    public float m_fLocalisedPriceValue;
    public boolean m_bIsConsumable;

    public CyIABSkuDetails(String a_strSKU, String a_strLocalisedPrice, String a_strCurrencyCode, long a_lPriceMicros, boolean a_bIsConsumable)
    {
        m_strSKU = a_strSKU;
        m_strLocalisedPrice = a_strLocalisedPrice;
        m_strCurrencyCode = a_strCurrencyCode;
        m_strCurrencySymbol = Currency.getInstance(a_strCurrencyCode).getSymbol();
        m_fPrice = a_lPriceMicros / 1000000.0f;
        m_fLocalisedPriceValue = m_fPrice;
        m_bIsConsumable = a_bIsConsumable;
    }

    public String getPrice()
    {
        return m_strLocalisedPrice;
    }
}
