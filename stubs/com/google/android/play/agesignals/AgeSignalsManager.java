// Stand-in for Google Play's age signals (com.google.android.play.agesignals), a Play service that isn't here:
// the real manager's check fails with the API-not-available error; FakeAgeSignalsManager answers what was set.
package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;

public interface AgeSignalsManager
{
    Task<AgeSignalsResult> checkAgeSignals( AgeSignalsRequest a_request );
}
