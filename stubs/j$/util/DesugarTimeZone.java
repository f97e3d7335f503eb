// Stand-in for the desugaring library's j$.util.DesugarTimeZone: hands on to java.util.TimeZone.
package j$.util;

import java.util.TimeZone;

public final class DesugarTimeZone
{
    public static TimeZone getTimeZone( String a_id )
    {
        return TimeZone.getTimeZone( a_id );
    }
}
