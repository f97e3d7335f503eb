package com.calranor.orion.privacycore.playagesignals;

// The Play age signals' result, implemented on the C# side: a user status (PlayAgeSignalsTestMode), or an error code
public interface PlayAgeSignalsEvents {
    void OnPlayAgeSignalsReceived(int ageLower, int ageUpper, String installId, int userStatusOrErrorCode);
}
