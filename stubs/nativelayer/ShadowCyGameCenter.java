// Stand-in for the game's native layer behind CyGameCenter's native methods.
package nativelayer;

import org.lorvanix.GameLib.Utils.CyGameCenter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( CyGameCenter.class )
public class ShadowCyGameCenter
{
    @Implementation
    protected static void onDeviceMarketingIDReceived( String p_deviceMarketingID )
    {
        NativeLayer.Record( "CyGameCenter.onDeviceMarketingIDReceived", p_deviceMarketingID );
    }

    @Implementation
    protected static void onIDTokenReceived( String p_idToken )
    {
        NativeLayer.Record( "CyGameCenter.onIDTokenReceived", p_idToken );
    }

    @Implementation
    protected static void onLoginStatus( boolean p_success, String p_userId, String p_userName, int p_errorCode )
    {
        NativeLayer.Record( "CyGameCenter.onLoginStatus", p_success, p_userId, p_userName, p_errorCode );
    }

    @Implementation
    protected static void onUnauthenticated()
    {
        NativeLayer.Record( "CyGameCenter.onUnauthenticated" );
    }

    @Implementation
    protected static void onLoadAchievement( String p_achievementId, float p_progress, boolean p_isHidden, String p_userId, boolean p_hasAchievement )
    {
        NativeLayer.Record( "CyGameCenter.onLoadAchievement", p_achievementId, p_progress, p_isHidden, p_userId, p_hasAchievement );
    }

    @Implementation
    protected static void onLoadLeaderboardScore( String p_leaderboard, int p_scoreValue, int p_userRank )
    {
        NativeLayer.Record( "CyGameCenter.onLoadLeaderboardScore", p_leaderboard, p_scoreValue, p_userRank );
    }

    @Implementation
    protected static void onNativeInit( Class<?> unityClass )
    {
        NativeLayer.Record( "CyGameCenter.onNativeInit", unityClass.getSimpleName() );
    }
}
