// Stand-in for Amazon In-App Purchasing (com.amazon.device.iap), a billing service that can't run here: see PurchasingService.
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse
{
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus m_requestStatus;
    private final List<Receipt> m_receipts;
    private final UserData m_userData;

    public PurchaseUpdatesResponse( RequestStatus a_requestStatus, List<Receipt> a_receipts, UserData a_userData )
    {
        m_requestStatus = a_requestStatus;
        m_receipts = a_receipts;
        m_userData = a_userData;
    }

    public RequestStatus getRequestStatus()
    {
        return m_requestStatus;
    }

    public List<Receipt> getReceipts()
    {
        return m_receipts;
    }

    public UserData getUserData()
    {
        return m_userData;
    }
}
