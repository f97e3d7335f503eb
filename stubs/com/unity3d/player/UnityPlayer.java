// Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which can't run here:
// holds the current activity and records each message sent to a game object.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer
{
    public static Activity currentActivity;

    // each message as "gameObject.method(message)", in the order sent
    public static final List<String> sentMessages = new ArrayList<>();

    public static void UnitySendMessage( String a_gameObject, String a_method, String a_message )
    {
        synchronized ( sentMessages )
        {
            sentMessages.add( a_gameObject + "." + a_method + "(" + a_message + ")" );
        }
    }
}
