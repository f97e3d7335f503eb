package com.calranor.orion.privacycore.playagesignals;

import android.app.Activity;

import com.calranor.orion.privacycore.storage.KeyValueStore;

public class PlayAgeSignalsFacade implements IPlayAgeSignals {

    private final IPlayAgeSignals googlePlayAgeSignals;

    public PlayAgeSignalsFacade(Activity mainActivity, boolean useFake, int fakeUserStatus, int fakeLowerBoundAge, int fakeUpperBoundAge) {
        final KeyValueStore keyValueStore = new KeyValueStore(mainActivity, "PrivacyManager");
        keyValueStore.Load();
        if (useFake) {
            this.googlePlayAgeSignals = new FakePlayAgeSignals(fakeUserStatus, fakeLowerBoundAge, fakeUpperBoundAge, keyValueStore);
        } else {
            this.googlePlayAgeSignals = new GooglePlayAgeSignals(mainActivity, keyValueStore);
        }
    }

    public boolean IsPlayAgeSignalsAvailable() {
        return this.googlePlayAgeSignals.IsPlayAgeSignalsAvailable();
    }

    public void RequestPlayAgeSignals(PlayAgeSignalsEvents events) {
        this.googlePlayAgeSignals.RequestPlayAgeSignals(events);
    }
}
