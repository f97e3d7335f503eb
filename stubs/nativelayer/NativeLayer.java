// Stand-in for the game's native (C++) layer: the shadows in this package receive the calls made to the
// classes' native methods and record them here, each as "Class.method(arg, ...)", in the order made.
package nativelayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeLayer
{
    private static final List<String> s_calls = new ArrayList<>();

    public static void Record( String a_call, Object... a_args )
    {
        String args = Arrays.deepToString( a_args );
        synchronized ( s_calls )
        {
            s_calls.add( a_call + "(" + args.substring( 1, args.length() - 1 ) + ")" );
        }
    }

    public static List<String> Calls()
    {
        synchronized ( s_calls )
        {
            return new ArrayList<>( s_calls );
        }
    }

    public static void Clear()
    {
        synchronized ( s_calls )
        {
            s_calls.clear();
        }
    }
}
