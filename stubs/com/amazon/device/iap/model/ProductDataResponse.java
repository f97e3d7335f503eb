// Stand-in for Amazon In-App Purchasing (com.amazon.device.iap), a billing service that can't run here: see PurchasingService.
package com.amazon.device.iap.model;

import java.util.Map;

public class ProductDataResponse
{
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus m_requestStatus;
    private final Map<String, Product> m_productData;

    public ProductDataResponse( RequestStatus a_requestStatus, Map<String, Product> a_productData )
    {
        m_requestStatus = a_requestStatus;
        m_productData = a_productData;
    }

    public RequestStatus getRequestStatus()
    {
        return m_requestStatus;
    }

    public Map<String, Product> getProductData()
    {
        return m_productData;
    }
}
