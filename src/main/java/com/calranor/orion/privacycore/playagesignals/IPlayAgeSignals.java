package com.calranor.orion.privacycore.playagesignals;

public interface IPlayAgeSignals {
    boolean IsPlayAgeSignalsAvailable();

    void RequestPlayAgeSignals(PlayAgeSignalsEvents events);
}
