// Stand-in for Amazon In-App Purchasing (com.amazon.device.iap), a billing service that can't run here: see PurchasingService.
package com.amazon.device.iap.model;

public class Product
{
    private final String m_sku;
    private final ProductType m_productType;
    private final String m_price;

    public Product( String a_sku, ProductType a_productType, String a_price )
    {
        m_sku = a_sku;
        m_productType = a_productType;
        m_price = a_price;
    }

    public String getSku()
    {
        return m_sku;
    }

    public ProductType getProductType()
    {
        return m_productType;
    }

    public String getPrice()
    {
        return m_price;
    }
}
