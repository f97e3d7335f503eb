package org.lorvanix.GameLib.Utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesMetadataClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Hashtable;
import java.util.List;

import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;

public class CyGameCenterGooglePlay
{
    private static final String TAG = "CyGameCenterGooglePlay";
    private static Hashtable<String, Integer> s_achivementTypes = new Hashtable<String, Integer>();

    private String m_strAuthenticatedPlayerID = "";
    private static Activity s_hostActivity = null;
    private GoogleSignInClient mGoogleSignInClient;
    private static AchievementsClient s_kAchievementsClient = null;
    private static LeaderboardsClient s_kLeaderboardsClient = null;
    private static PlayersClient s_kPlayersClient = null;
    private static GamesMetadataClient s_kGamesMetadataClient = null;
    private String s_strPlayerID = "";
    private String s_strPlayerName = "";

    public CyGameCenterGooglePlay(Activity activity)
    {
        s_hostActivity = activity;
        mGoogleSignInClient = GoogleSignIn.getClient(s_hostActivity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestIdToken(CyGameCenterGooglePlay.getServerClientIDFromMetadata(s_hostActivity))
                        .build());
    }

    public void OpenGameServices()
    {
        if (IsGameServicesAvailable() == false){
            return;
        }

        if (s_kPlayersClient != null && s_kGamesMetadataClient != null)
        {
            final Intent gameIntent = new Intent();
            gameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            gameIntent.setComponent(new ComponentName("com.google.android.play.games", "com.google.android.gms.games.ui.destination.games.GameDetailActivity"));
            gameIntent.addCategory(Intent.CATEGORY_DEFAULT);
            gameIntent.putExtra("com.google.android.gms.games.ACCOUNT_KEY", s_strPlayerID);
            gameIntent.putExtra("com.google.android.gms.games.SCREEN", 1050);

            s_kGamesMetadataClient.getCurrentGame()
                    .addOnSuccessListener(new OnSuccessListener<Game>() {
                        @Override
                        public void onSuccess(Game game) {
                            gameIntent.putExtra("com.google.android.gms.games.GAME", game);
                            List<ResolveInfo> acts = s_hostActivity.getPackageManager().queryIntentActivities(gameIntent, PackageManager.MATCH_DEFAULT_ONLY);

                            boolean activityFound = acts.size() > 0;
                            if (activityFound)
                            {
                                s_hostActivity.startActivity(gameIntent);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e)
                        {
                            Intent launchIntent = s_hostActivity.getPackageManager().getLaunchIntentForPackage("com.google.android.play.games");
                            if (launchIntent != null)
                                s_hostActivity.startActivity(launchIntent);
                        }
                    });
        }
        else
        {
            Intent launchIntent = s_hostActivity.getPackageManager().getLaunchIntentForPackage("com.google.android.play.games");
            if (launchIntent != null)
                s_hostActivity.startActivity(launchIntent);
        }
    }

    public boolean IsGameServicesAvailable(){
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(s_hostActivity) == ConnectionResult.SUCCESS;
    }

    public void Authenticate()
    {
        CyDebug.i("CyGameCenterGooglePlay","Google Play Services - Authenticate");
       int isGooglePlayServicesAvailableRet = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(s_hostActivity);
       if (isGooglePlayServicesAvailableRet == ConnectionResult.SUCCESS)
       {
           startSignInIntent();
       }
       else
       {
           CyDebug.i("CyGameCenterGooglePlay","Google Play Services Not available - Error : " + GoogleApiAvailability.getInstance().getErrorString(isGooglePlayServicesAvailableRet));
           // 2: platform error
           CyGameCenter.onLoginStatus(false, "", "", 2);
       }
    }

    public void Unauthenticate(){
        if (GetIsAuthenticatedOnGameServices() == false){
            return;
        }

        CyDebug.i("CyGameCenterGooglePlay","Google Play Services - Unauthenticate");
        mGoogleSignInClient.signOut().addOnCompleteListener(s_hostActivity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        onDisconnected();
                    }
                });
    }

    public boolean GetIsAuthenticatedOnGameServices(){
        boolean isAuthenticated = false;
        int isGooglePlayServicesAvailableRet = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(s_hostActivity);
        if (isGooglePlayServicesAvailableRet == ConnectionResult.SUCCESS && s_hostActivity != null) {
            isAuthenticated = (GoogleSignIn.getLastSignedInAccount(s_hostActivity) != null);
        }
        return isAuthenticated;
    }

    public void LoadAchievements(){
        if (s_kAchievementsClient != null)
        {
            s_achivementTypes.clear();
            s_kAchievementsClient.load(false)
                    .addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
                        @Override
                        public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {
                            AchievementBuffer achievements = annotatedData.get();
                            int numAchievements = (achievements != null) ? achievements.getCount() : 0;
                            for(int i = 0 ; i < numAchievements ; ++i)
                            {
                                Achievement ach = achievements.get(i);
                                boolean unlocked = false;
                                float completionPercentage = 0;

                                int achievementState = ach.getState();
                                if (achievementState == Achievement.STATE_UNLOCKED)
                                {
                                    unlocked = true;
                                    completionPercentage = 100.0f;
                                }
                                else
                                {
                                    int achievementType = ach.getType();
                                    if (achievementType == Achievement.TYPE_INCREMENTAL)
                                    {
                                        completionPercentage = (float)ach.getCurrentSteps() / (float)ach.getTotalSteps() * 100.0f;
                                    }
                                }

                                boolean endOfAchievements = (i == numAchievements - 1);

                                s_achivementTypes.put(ach.getAchievementId(), ach.getType());
                                CyGameCenter.onLoadAchievement(ach.getAchievementId(), completionPercentage, unlocked, ach.getDescription(), endOfAchievements);
                            }

                            if (achievements != null)
                            {
                                achievements.release();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
        }
    }

    public void ResetAchievements(){
        //Not Available
    }

    public void LoadScoresForCategory(final String category){
        if (s_kLeaderboardsClient != null)
        {
            s_kLeaderboardsClient.loadCurrentPlayerLeaderboardScore(category, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                    .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                        @Override
                        public void onSuccess(AnnotatedData<LeaderboardScore> scoresTask) {
                            LeaderboardScore playerScore = scoresTask.get();
                            if (playerScore != null){
                                long score = playerScore.getRawScore();
                                long rank = playerScore.getRank();
                                CyGameCenter.onLoadLeaderboardScore(category, (int)score, (int)rank);
                            }else{
                                //Player has no score submitted for this leaderboard.
                                CyDebug.i(TAG, "Google Play Services - Retrieved Score for " + category + " is NULL. No score was reported for this leaderboard. Returning score 0 and rank 0.");
                                CyGameCenter.onLoadLeaderboardScore(category, 0, 0);
                            }

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
        }
    }

    public void ReportAchievementIdentifier(String identifier, float percentageComplete, int stepcount){
        if (s_kAchievementsClient != null && identifier != null && identifier.length() > 0)
        {
            Object type = s_achivementTypes.get(identifier);
            if (type != null)
            {
                int achTYPE = (Integer) type;
                CyDebug.i(TAG, "ReportAchievementIdentifier: " + identifier + "   = " +  achTYPE );
                if (achTYPE == Achievement.TYPE_INCREMENTAL)
                {
                    CyDebug.i(TAG, "ReportAchievementIdentifier: Achievement.TYPE_INCREMENTAL" );
                    s_kAchievementsClient.increment(identifier, stepcount);
                }
                else
                {
                    CyDebug.i(TAG, "ReportAchievementIdentifier: Achievement.TYPE_UNLOCK" );
                    s_kAchievementsClient.unlock(identifier);
                }
            }
        }
    }

    public void ReportScoreForCategory(String category, int score){
        if (s_kLeaderboardsClient != null){
            s_kLeaderboardsClient.submitScore(category, score);
        }
    }

    public void ShowAchievements(){
        if (s_kAchievementsClient != null){
            Task<Intent> intentTask = s_kAchievementsClient.getAchievementsIntent();
            intentTask.addOnSuccessListener(new OnSuccessListener<Intent>(){
                @Override
                public void onSuccess(Intent intent) {
                    // achievement overlay request code
                    s_hostActivity.startActivityForResult(intent, 44270);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });
        }
    }

    public void ShowLeaderboard(){
        if (s_kLeaderboardsClient != null){
            Task<Intent> intentTask = s_kLeaderboardsClient.getAllLeaderboardsIntent();
            intentTask.addOnSuccessListener(new OnSuccessListener<Intent>(){
                @Override
                public void onSuccess(Intent intent) {
                    // leaderboard overlay request code
                    s_hostActivity.startActivityForResult(intent, 60126);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });
        }
    }

    private void onConnected(final GoogleSignInAccount googleSignInAccount){
        s_strPlayerID = googleSignInAccount.getId();
        s_kAchievementsClient = Games.getAchievementsClient(s_hostActivity, googleSignInAccount);
        s_kLeaderboardsClient = Games.getLeaderboardsClient(s_hostActivity, googleSignInAccount);
        s_kPlayersClient = Games.getPlayersClient(s_hostActivity, googleSignInAccount);
        s_kGamesMetadataClient = Games.getGamesMetadataClient(s_hostActivity, googleSignInAccount);

        Games.getGamesClient(s_hostActivity, googleSignInAccount)
                .setViewForPopups(s_hostActivity.getWindow().getDecorView().findViewById(android.R.id.content));

        // Get the player name from the PlayersClient.
        s_kPlayersClient.getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        if (task.isSuccessful()) {
                            String idToken = googleSignInAccount.getIdToken();
                            CyDebug.i(TAG, "ID TOKEN present: " + (idToken != null));
                            if (idToken != null && idToken.length() > 0){
                                CyGameCenter.onIDTokenReceived(idToken);
                            }

                            Player player = task.getResult();
                            s_strPlayerName = player.getDisplayName();
                            CyDebug.i(TAG, "Google Play Services - PlayerID: " + s_strPlayerID + ",  PlayerName: " + s_strPlayerName);
                            if (m_strAuthenticatedPlayerID.compareTo(s_strPlayerID) != 0){
                                CyGameCenter.onLoginStatus(true, s_strPlayerID, s_strPlayerName, 0);
                                m_strAuthenticatedPlayerID = s_strPlayerID;
                            }
                            CyGameCenter.s_bIsAuthenticatedOnGameServices = true;
                        } else {
                            // There is an issue, call onDisconnected().
                            onDisconnected();
                            CyGameCenter.onLoginStatus(false, "", "", 2);
                            CyGameCenter.s_bIsAuthenticatedOnGameServices = false;
                        }
                    }
                });
    }

    private void onDisconnected() {
        CyDebug.i(TAG, "onDisconnected");
        s_kAchievementsClient = null;
        s_kLeaderboardsClient = null;
        s_kPlayersClient = null;
        s_kGamesMetadataClient = null;
        m_strAuthenticatedPlayerID = "";
    }

    public void Deinitialize()
    {
    }



    public static String getServerClientIDFromMetadata(Context context){
        String serverClientID = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            serverClientID = ai.metaData.getString("com.lorvanix.GameLib.SERVER_CLIENT_ID");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return serverClientID;
    }

    private void signInSilently() {
        if (mGoogleSignInClient == null) {
            return;
        }
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(s_hostActivity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            // The signed in account is stored in the task's result.
                            GoogleSignInAccount signedInAccount = task.getResult();
                            onConnected(signedInAccount);
                        } else {
                            // Player will need to sign-in explicitly using via UI.
                            if (CyGameCenter.s_bIsAuthenticatedOnGameServices){
                                CyGameCenter.onLoginStatus(false, "", "", 2);
                                CyGameCenter.s_bIsAuthenticatedOnGameServices = false;
                            }
                            onDisconnected();
                        }
                    }
                });
    }

    private void startSignInIntent() {

        Intent intent = mGoogleSignInClient.getSignInIntent();
        // sign-in request code, handled in onHandleActivityEvent
        s_hostActivity.startActivityForResult(intent, 16384);
    }

    public boolean onHandleActivityEvent(int activityEvent, Activity activity, Intent data, int requestCode, int resultCode)
    {

        switch (activityEvent)
        {
            case CyUnityActivity.EVENT_RESUME:
            {
                CyDebug.i(TAG, "onHandleActivityEvent ACTIVITY_EVENT_RESUME");
                signInSilently();
                break;

            }
            case CyUnityActivity.EVENT_ACTIVITY_RESULT:
            {
                if(requestCode == 16384)
                {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    try {
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        onConnected(account);

                    } catch (ApiException apiException) {
                        onDisconnected();
                    }
                    CyDebug.i(TAG, "ACTIVITY_RESULT_REQUESTCODE_ANDROID_GAMECENTER_GET_TOKEN Result Code " + resultCode);
                    if (resultCode == Activity.RESULT_CANCELED) {
                        //User Canceled report
                        CyGameCenter.onLoginStatus(false, "", "", 1);
                        CyGameCenter.s_bIsAuthenticatedOnGameServices = false;
                    }
                }
                else if (requestCode == 44270)
                {
                    if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
                    {
                        CyGameCenter.onUnauthenticated();
                        CyGameCenter.s_bIsAuthenticatedOnGameServices = false;
                    }
                }
                break;
            }
        }


        return false;
    }
}
