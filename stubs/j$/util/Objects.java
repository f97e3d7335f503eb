// Stand-in for the desugaring library's j$.util.Objects (the name Android's desugaring gives java.util.Objects):
// hands on to java.util.Objects.
package j$.util;

public final class Objects
{
    public static <T> T requireNonNull( T a_object )
    {
        return java.util.Objects.requireNonNull( a_object );
    }
}
