// Stand-in for Google Play's age signals (com.google.android.play.agesignals), a Play service that isn't here:
// the real manager's check fails with the API-not-available error; FakeAgeSignalsManager answers what was set.
package com.google.android.play.agesignals.testing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;

public class FakeAgeSignalsManager implements AgeSignalsManager
{
    private AgeSignalsResult m_nextResult;

    public void setNextAgeSignalsResult( AgeSignalsResult a_result )
    {
        m_nextResult = a_result;
    }

    // answers the result that was set, once; with none set, the API-not-available error
    @Override
    public Task<AgeSignalsResult> checkAgeSignals( AgeSignalsRequest a_request )
    {
        AgeSignalsResult result = m_nextResult;
        m_nextResult = null;
        return result != null ? Tasks.forResult( result ) : Tasks.forException( new AgeSignalsException( AgeSignalsException.API_NOT_AVAILABLE ) );
    }
}
