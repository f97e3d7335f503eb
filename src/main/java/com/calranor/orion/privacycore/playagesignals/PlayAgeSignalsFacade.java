/*
 * Chooses the fake or the real age-signals implementation once, at construction, and forwards both
 * interface calls to it unchanged. The key-value store is created and loaded here, then handed to
 * whichever implementation is chosen, which writes the install id into it.
 */
package com.calranor.orion.privacycore.playagesignals;

import android.app.Activity;

import com.calranor.orion.privacycore.PrivacyCoreConstants;
import com.calranor.orion.privacycore.storage.KeyValueStore;

public class PlayAgeSignalsFacade implements IPlayAgeSignals {

    private final IPlayAgeSignals playAgeSignals;

    public PlayAgeSignalsFacade(Activity mainActivity, boolean useFake, int fakeUserStatus, int fakeLowerBoundAge, int fakeUpperBoundAge) {
        final KeyValueStore keyValueStore = new KeyValueStore(mainActivity, PrivacyCoreConstants.KeyValueStoreFileName);
        keyValueStore.Load();
        // The three fake arguments are used only on this branch and are ignored when useFake is
        // false.
        if (useFake) {
            this.playAgeSignals = new FakePlayAgeSignals(fakeUserStatus, fakeLowerBoundAge, fakeUpperBoundAge, keyValueStore);
        } else {
            this.playAgeSignals = new GooglePlayAgeSignals(mainActivity, keyValueStore);
        }
    }

    public boolean IsPlayAgeSignalsAvailable() {
        return this.playAgeSignals.IsPlayAgeSignalsAvailable();
    }

    public void RequestPlayAgeSignals(PlayAgeSignalsEvents events) {
        this.playAgeSignals.RequestPlayAgeSignals(events);
    }
}
