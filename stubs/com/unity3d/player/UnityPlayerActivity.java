// Stand-in for Unity's activity base (com.unity3d.player.UnityPlayerActivity): makes the activity
// the player's current one, as Unity does; there is no engine behind it.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        UnityPlayer.currentActivity = this;
    }
}
