// Stand-in for Google Play's age signals (com.google.android.play.agesignals), a Play service that isn't here:
// the real manager's check fails with the API-not-available error; FakeAgeSignalsManager answers what was set.
package com.google.android.play.agesignals;

public class AgeSignalsRequest
{
    public static Builder builder()
    {
        return new Builder();
    }

    public static class Builder
    {
        public AgeSignalsRequest build()
        {
            return new AgeSignalsRequest();
        }
    }
}
