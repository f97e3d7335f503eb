// Stand-in for Google Play's age signals (com.google.android.play.agesignals), a Play service that isn't here:
// the real manager's check fails with the API-not-available error; FakeAgeSignalsManager answers what was set.
package com.google.android.play.agesignals;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class AgeSignalsException extends ApiException
{
    // the error code of an API that isn't available on the device
    public static final int API_NOT_AVAILABLE = -1;

    public AgeSignalsException( int a_errorCode )
    {
        super( new Status( a_errorCode, "Age Signals API error: " + a_errorCode ) );
    }

    public int getErrorCode()
    {
        return getStatusCode();
    }
}
