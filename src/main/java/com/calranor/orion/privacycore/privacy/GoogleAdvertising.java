/*
 * Looks up the device advertising ID on a background thread and passes the ID and
 * limit-ad-tracking flag to a callback.
 */
package com.calranor.orion.privacycore.privacy;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.calranor.orion.privacycore.logger.Logger;

public class GoogleAdvertising {
    public static void GetAdvertisingId(Context context, GoogleAdvertisingEvents events) throws Exception {
        // The method returns at once, and the callback runs later on this worker thread, not on
        // the caller's thread.
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                Logger.logInfo("GetGoogleAdvertisingId: " + adInfo.getId());
                Logger.logInfo("isLimitAdTrackingEnabled: " + adInfo.isLimitAdTrackingEnabled());
                events.OnGoogleAdvertisingIdReceived(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
            } catch (Exception e) {
                Logger.logError("GetGoogleAdvertisingId Error: " + e.getMessage());
                // On any failure the callback still runs once, with a null ID and false, so
                // callers must handle a null ID.
                events.OnGoogleAdvertisingIdReceived(null, false);
            }
        }).start();
    }
}
