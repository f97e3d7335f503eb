/*
 * Asks the Play age-signals service about the current user and forwards the outcome to a
 * PlayAgeSignalsEvents callback. A manager is created from the activity's application context, and
 * the failure and success listeners map the result into four values. On success, the install id is
 * saved to the key-value store first. Exceptions thrown while the request is being set up are
 * caught and reported with the same shape as a failure.
 */
package com.calranor.orion.privacycore.playagesignals;

import android.app.Activity;

import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.calranor.orion.privacycore.PrivacyCoreConstants;
import com.calranor.orion.privacycore.logger.Logger;
import com.calranor.orion.privacycore.storage.KeyValueStore;

public class GooglePlayAgeSignals implements IPlayAgeSignals {
    private final Activity mainActivity;
    private final KeyValueStore keyValueStore;

    public GooglePlayAgeSignals(Activity activity, final KeyValueStore keyValueStore) {
        this.mainActivity = activity;
        this.keyValueStore = keyValueStore;
    }

    public void RequestPlayAgeSignals(PlayAgeSignalsEvents events) {
        try {
            // A new manager is created for each request; the application context is used rather
            // than the activity itself.
            AgeSignalsManagerFactory.create(this.mainActivity.getApplicationContext())
                    .checkAgeSignals(AgeSignalsRequest.builder().build())
                    .addOnFailureListener(e -> {
                        Logger.logError("[RequestPlayAgeSignals] failed: " + e);
                        // Only AgeSignalsException carries a service error code; any other failure
                        // falls back to -100, with bounds -1 and an empty install id.
                        AgeSignalsException ageException = (e instanceof AgeSignalsException) ? (AgeSignalsException) e : null;
                        events.OnPlayAgeSignalsReceived(-1, -1, "", ageException != null ? ageException.getErrorCode() : -100);
                    })
                    .addOnSuccessListener((result) -> {
                        Integer ageLower = result.ageLower();
                        Integer ageUpper = result.ageUpper();
                        Integer userStatus = result.userStatus();
                        Logger.logInfo("[RequestPlayAgeSignals] completed (" + ageLower + ", " + ageUpper + ") userStatus: " + userStatus + " installId: " + result.installId());
                        // Persisted and saved before the callback, so the stored install id is
                        // current when the listener runs.
                        this.keyValueStore.SetString(PrivacyCoreConstants.GoogleInstallIdKey, result.installId());
                        this.keyValueStore.Save();
                        // Missing bounds default to 0 and 99, and missing status to
                        // PlayAgeSignalsTestMode.Null, so the callback never receives null
                        // numbers.
                        events.OnPlayAgeSignalsReceived(ageLower != null ? ageLower : 0, ageUpper != null ? ageUpper : 99, result.installId(), userStatus != null ? userStatus : PlayAgeSignalsTestMode.Null);
                    });
        } catch (Exception e) {
            Logger.logError("[RequestPlayAgeSignals] exception: " + e);
            events.OnPlayAgeSignalsReceived(-1, -1, "", -100);
        }
    }

    /**
     * Returns true without checking the device or the Play services state.
     */
    public boolean IsPlayAgeSignalsAvailable() {
        return true;
    }
}
