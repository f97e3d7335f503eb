// Stand-in for Amazon In-App Purchasing (com.amazon.device.iap), a billing service that can't run here: see PurchasingService.
package com.amazon.device.iap.model;

public class UserData
{
    private final String m_userId;
    private final String m_marketplace;

    public UserData( String a_userId, String a_marketplace )
    {
        m_userId = a_userId;
        m_marketplace = a_marketplace;
    }

    public String getUserId()
    {
        return m_userId;
    }

    public String getMarketplace()
    {
        return m_marketplace;
    }
}
