// Stand-in for Amazon In-App Purchasing (com.amazon.device.iap), a billing service that can't run here: see PurchasingService.
package com.amazon.device.iap.model;

public class UserDataResponse
{
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus m_requestStatus;
    private final UserData m_userData;

    public UserDataResponse( RequestStatus a_requestStatus, UserData a_userData )
    {
        m_requestStatus = a_requestStatus;
        m_userData = a_userData;
    }

    public RequestStatus getRequestStatus()
    {
        return m_requestStatus;
    }

    public UserData getUserData()
    {
        return m_userData;
    }
}
