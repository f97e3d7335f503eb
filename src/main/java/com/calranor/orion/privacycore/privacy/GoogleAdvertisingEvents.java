package com.calranor.orion.privacycore.privacy;

public interface GoogleAdvertisingEvents {
    void OnGoogleAdvertisingIdReceived(String id, boolean isLimitAdTrackingEnabled);
}
