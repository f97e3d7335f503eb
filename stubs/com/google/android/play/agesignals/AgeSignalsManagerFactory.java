// Stand-in for Google Play's age signals (com.google.android.play.agesignals), a Play service that isn't here:
// the real manager's check fails with the API-not-available error; FakeAgeSignalsManager answers what was set.
package com.google.android.play.agesignals;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

public class AgeSignalsManagerFactory
{
    public static AgeSignalsManager create( Context a_context )
    {
        return a_request -> Tasks.forException( new AgeSignalsException( AgeSignalsException.API_NOT_AVAILABLE ) );
    }
}
