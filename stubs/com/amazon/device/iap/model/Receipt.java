// Stand-in for Amazon In-App Purchasing (com.amazon.device.iap), a billing service that can't run here: see PurchasingService.
package com.amazon.device.iap.model;

import java.util.Date;

public class Receipt
{
    private final String m_receiptId;
    private final String m_sku;
    private final ProductType m_productType;
    private final Date m_purchaseDate;

    public Receipt( String a_receiptId, String a_sku, ProductType a_productType, Date a_purchaseDate )
    {
        m_receiptId = a_receiptId;
        m_sku = a_sku;
        m_productType = a_productType;
        m_purchaseDate = a_purchaseDate;
    }

    public String getReceiptId()
    {
        return m_receiptId;
    }

    public String getSku()
    {
        return m_sku;
    }

    public ProductType getProductType()
    {
        return m_productType;
    }

    public Date getPurchaseDate()
    {
        return m_purchaseDate;
    }
}
