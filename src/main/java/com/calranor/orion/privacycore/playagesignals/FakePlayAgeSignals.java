/*
 * Builds a canned age-signals result from constructor values and a random install id, queues it on
 * the Play library's fake manager, then handles the outcome the same way GooglePlayAgeSignals
 * does. On success, the install id is written to the key-value store and saved before the events
 * callback runs. Fields missing from the result are replaced with defaults.
 */
package com.calranor.orion.privacycore.playagesignals;

import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;
import com.calranor.orion.privacycore.PrivacyCoreConstants;
import com.calranor.orion.privacycore.logger.Logger;
import com.calranor.orion.privacycore.storage.KeyValueStore;

import java.util.UUID;

public class FakePlayAgeSignals implements IPlayAgeSignals {

    /**
     * Used as the result's user status; the facade passes its fakeUserStatus argument here.
     */
    private final int testMode;
    private final KeyValueStore keyValueStore;
    private final int fakeLowerBoundAge;
    private final int fakeUpperBoundAge;

    public FakePlayAgeSignals(int testMode, int fakeLowerBoundAge, int fakeUpperBoundAge, final KeyValueStore keyValueStore) {
        this.testMode = testMode;
        this.keyValueStore = keyValueStore;
        this.fakeLowerBoundAge = fakeLowerBoundAge;
        this.fakeUpperBoundAge = fakeUpperBoundAge;
    }

    public void RequestPlayAgeSignals(PlayAgeSignalsEvents events) {
        // A new random id is made on every call, so each fake request stores a different install
        // id.
        final String installId = UUID.randomUUID().toString();
        AgeSignalsResult ageSignalsResult = AgeSignalsResult.builder().setUserStatus(this.testMode).setAgeLower(this.fakeLowerBoundAge).setAgeUpper(this.fakeUpperBoundAge).setInstallId(installId).build();
        FakeAgeSignalsManager fakeManager = new FakeAgeSignalsManager();
        // Queues the result that the following checkAgeSignals call on this same manager instance
        // returns.
        fakeManager.setNextAgeSignalsResult(ageSignalsResult);
        fakeManager.checkAgeSignals(AgeSignalsRequest.builder().build()).addOnFailureListener(e -> {
            Logger.logError("[FakeRequestPlayAgeSignals] failed: " + e);
            // A failure that is not an AgeSignalsException is reported with error code -100; both
            // failure cases report bounds of -1 and an empty install id.
            AgeSignalsException ageException = (e instanceof AgeSignalsException) ? (AgeSignalsException) e : null;
            events.OnPlayAgeSignalsReceived(-1, -1, "", ageException != null ? ageException.getErrorCode() : -100);
        }).addOnSuccessListener((result) -> {
            Integer ageLower = result.ageLower();
            Integer ageUpper = result.ageUpper();
            Integer userStatus = result.userStatus();
            Logger.logInfo("[FakeRequestPlayAgeSignals] completed (" + ageLower + ", " + ageUpper + ") userStatus: " + userStatus + " installId: " + result.installId());
            // The install id is persisted and saved before the callback fires, so a listener
            // reading the store afterwards sees the new value.
            this.keyValueStore.SetString(PrivacyCoreConstants.GoogleInstallIdKey, result.installId());
            this.keyValueStore.Save();
            // Null fields become lower 0, upper 99 and status PlayAgeSignalsTestMode.Null; for
            // example, a result with only a lower bound of 13 is reported as (13, 99, id, Null).
            events.OnPlayAgeSignalsReceived(ageLower != null ? ageLower : 0, ageUpper != null ? ageUpper : 99, result.installId(), userStatus != null ? userStatus : PlayAgeSignalsTestMode.Null);
        });
    }

    /**
     * Always available, since no device or store check is made.
     */
    public boolean IsPlayAgeSignalsAvailable() {
        return true;
    }
}
