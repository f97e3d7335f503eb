// Stand-in for Amazon In-App Purchasing (com.amazon.device.iap), a billing service that can't run here: see PurchasingService.
package com.amazon.device.iap.model;

public class PurchaseResponse
{
    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

    private final RequestStatus m_requestStatus;
    private final Receipt m_receipt;
    private final UserData m_userData;

    public PurchaseResponse( RequestStatus a_requestStatus, Receipt a_receipt, UserData a_userData )
    {
        m_requestStatus = a_requestStatus;
        m_receipt = a_receipt;
        m_userData = a_userData;
    }

    public RequestStatus getRequestStatus()
    {
        return m_requestStatus;
    }

    public Receipt getReceipt()
    {
        return m_receipt;
    }

    public UserData getUserData()
    {
        return m_userData;
    }
}
