package com.calranor.orion.privacycore;

// The privacy core's results, implemented on the C# side
public interface PrivacyCoreEvents {
    void OnInitialized(String region, String error);

    void OnDeleteAccountRequested(String response, int code);

    void OnDeleteAccountCancelled(String response, int code);

    void OnAccountRegistered(String response, int code);

    void OnConsentCheckReceived(String response, int code);
}
