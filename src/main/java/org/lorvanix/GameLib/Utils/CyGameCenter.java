/*
 * Routes game-service requests to a backend chosen by CyConstants.MARKET_PROVIDER. For the Amazon
 * market, Initialize builds an implementation object by reflection. Each later method then finds
 * the method of the same name on that object with getMethod and invokes it, logging and swallowing
 * reflection failures. For Google Play, Initialize only starts an asynchronous advertising-ID
 * lookup, whose result is handed to a native callback, and the authentication query reports false.
 * Initialize must run before the other instance methods because it sets the shared static activity
 * and implementation object; Deinitialize clears that object and removes the activity-event
 * registration.
 */
package org.lorvanix.GameLib.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.lorvanix.CoreLib.Common.CyConstants;
import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;

/**
 * Implements the activity-event listener so that CyUnityActivity can deliver resume and
 * activity-result events, which onHandleActivityEvent passes on to the Amazon object. All state is
 * static, so every instance shares one backend object and one cached authentication flag.
 */
public class CyGameCenter implements CyUnityActivity.ActivityEventsListener {

    private static final String TAG = "CyGameCenter";

    /**
     * Instance of the reflectively loaded Amazon implementation. It is null before Initialize,
     * stays null when the class or constructor lookup fails, and is null again after Deinitialize.
     */
    private static Object s_AmazonGameServices = null;

    /**
     * Activity captured by Initialize and read by both the Amazon constructor call and the
     * background advertising-ID lookup.
     */
    private static Activity s_hostActivity;

    /**
     * Last authentication state written by GetIsAuthenticatedOnGameServices. It keeps its previous
     * value when the Amazon call fails or the provider matches neither case.
     */
    public static boolean s_bIsAuthenticatedOnGameServices = false;

    /**
     * Native functions implemented outside Java. Of these declarations, only
     * onDeviceMarketingIDReceived is called from this class, from the advertising-ID task's
     * onPostExecute.
     */
    public static native void onDeviceMarketingIDReceived(String p_deviceMarketingID);

    public static native void onIDTokenReceived(String p_idToken);

    public static native void onLoginStatus(boolean p_success, String p_userId, String p_userName, int p_errorCode);

    public static native void onUnauthenticated();

    public static native void onLoadAchievement(String p_achievementId, float p_progress, boolean p_isHidden, String p_userId, boolean p_hasAchievement);

    public static native void onLoadLeaderboardScore(String p_leaderboard, int p_scoreValue, final int p_userRank);

    public static native void onNativeInit(Class<?> unityClass);

    /**
     * Sets up the backend for the configured market and must precede any other instance method.
     * The two event flags are OR-ed into one mask, so both resume and activity-result events reach
     * onHandleActivityEvent.
     */
    public void Initialize() {

        // Captured before the switch because both branches read it: the Amazon constructor
        // receives it, and the Google Play advertising-ID lookup uses it as its context.
        s_hostActivity = CyUnityActivity.s_pGameActivity;

        CyDebug.w(TAG, "GAME CENTER - Initialize");

        CyUnityActivity.RegisterEventsListener(this, CyUnityActivity.EVENT_RESUME | CyUnityActivity.EVENT_ACTIVITY_RESULT);

        switch (CyConstants.MARKET_PROVIDER) {
            case MARKET_AMAZON: {
                // The Amazon GameCircle implementation is loaded by reflection; all later calls go through it.
                try {
                    // The implementation is found only by this fully qualified name, so if the
                    // name does not resolve, ClassNotFoundException is logged and
                    // s_AmazonGameServices stays null.
                    Class<?> gameCircleClass = Class.forName("org.lorvanix.GameLib.Utils.CyGameCenterAmazonGameCircle");

                    if (gameCircleClass != null) {
                        // getConstructor matches only a public constructor whose single parameter
                        // is exactly Activity; the new object receives the captured host activity.
                        Constructor constructor = gameCircleClass.getConstructor(Activity.class);

                        if (constructor != null) {
                            s_AmazonGameServices = constructor.newInstance(s_hostActivity);
                        }

                    }

                } catch (ClassNotFoundException e) {
                    // Every failure in this block is logged at info level and swallowed, so
                    // Initialize returns normally with s_AmazonGameServices left null.
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class not found.");
                } catch (SecurityException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                } catch (IllegalArgumentException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                } catch (NoSuchMethodException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                } catch (InstantiationException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InstantiationException.");
                } catch (IllegalAccessException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                } catch (InvocationTargetException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }

            case MARKET_GOOGLE_PLAY: {
                // No backend object is created for Google Play. The advertising ID is fetched
                // asynchronously, and the empty String this call returns is ignored.
                GetDeviceMarketingID();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Tears down in a fixed order. The Amazon object's own Deinitialize runs first, then the
     * reference is cleared, and the listener is unregistered last whatever the provider.
     */
    public void Deinitialize() {

        switch (CyConstants.MARKET_PROVIDER) {
            case MARKET_AMAZON: {
                try {
                    // The lookup is made on s_AmazonGameServices, so Initialize must have
                    // constructed it. The catch blocks below log reflection errors and let
                    // Deinitialize continue.
                    Method method = s_AmazonGameServices.getClass().getMethod("Deinitialize");
                    if (method != null) {
                        method.invoke(s_AmazonGameServices);
                    }
                } catch (SecurityException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                } catch (IllegalArgumentException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                } catch (NoSuchMethodException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                } catch (IllegalAccessException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                } catch (InvocationTargetException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                // Cleared even when the reflective call failed, so a later Initialize builds a
                // fresh instance.
                s_AmazonGameServices = null;

                break;
            }

            default:
                break;
        }

        // After this, onHandleActivityEvent no longer receives resume or activity-result events.
        // The call runs for every provider.
        CyUnityActivity.UnregisterEventsListener(this);
    }

    /**
     * Starts sign-in for Amazon only, through the implementation's no-argument Authenticate. For
     * any other provider the call does nothing.
     */
    public void Authenticate() {

        CyDebug.w(TAG, "GAME CENTER - Authenticate");

        switch (CyConstants.MARKET_PROVIDER) {
            case MARKET_AMAZON: {
                try {
                    Method method = s_AmazonGameServices.getClass().getMethod("Authenticate");
                    if (method != null) {
                        method.invoke(s_AmazonGameServices);
                    }
                } catch (SecurityException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                } catch (IllegalArgumentException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                } catch (NoSuchMethodException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                } catch (IllegalAccessException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                } catch (InvocationTargetException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Mirrors Authenticate: only the Amazon implementation's no-argument Unauthenticate is
     * invoked. The cached flag s_bIsAuthenticatedOnGameServices is not changed here.
     */
    public void Unauthenticate() {

        CyDebug.i(TAG, "GAME CENTER - Unauthenticate");

        switch (CyConstants.MARKET_PROVIDER) {
            case MARKET_AMAZON: {
                try {
                    Method method = s_AmazonGameServices.getClass().getMethod("Unauthenticate");
                    if (method != null) {
                        method.invoke(s_AmazonGameServices);
                    }
                } catch (SecurityException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                } catch (IllegalArgumentException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                } catch (NoSuchMethodException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                } catch (IllegalAccessException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                } catch (InvocationTargetException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * The switch has only a default branch, so for every provider the call returns without using
     * the token or the player ID.
     */
    public static void ProcessIDTokenReceived(String p_idToken, String p_playerId) {

        switch (CyConstants.MARKET_PROVIDER) {

            default:
                break;
        }
    }

    /**
     * Refreshes and returns the shared flag. For Amazon the flag takes the implementation's
     * result, and if reflection fails the earlier value is returned. For Google Play it is forced
     * to false. For any other provider the cached value is returned unchanged.
     */
    public boolean GetIsAuthenticatedOnGameServices() {

        switch (CyConstants.MARKET_PROVIDER) {
            case MARKET_AMAZON: {

                try {
                    Method method = s_AmazonGameServices.getClass().getMethod("GetIsAuthenticatedOnGameServices");
                    if (method != null) {
                        // invoke returns Object, and the cast unboxes it, so the target method
                        // must return boolean or Boolean.
                        s_bIsAuthenticatedOnGameServices = (boolean)method.invoke(s_AmazonGameServices);
                    }
                } catch (SecurityException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                } catch (IllegalArgumentException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                } catch (NoSuchMethodException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                } catch (IllegalAccessException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                } catch (InvocationTargetException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }
                break;
            }
            case MARKET_GOOGLE_PLAY: {
                s_bIsAuthenticatedOnGameServices = false;

                break;
            }

            default:
                break;
        }

        return s_bIsAuthenticatedOnGameServices;
    }

    /**
     * Returns the Amazon implementation's answer directly and leaves
     * s_bIsAuthenticatedOnGameServices untouched. Any reflection failure, and any other provider,
     * yields false.
     */
    public boolean IsGameServicesAvailable() {

        switch (CyConstants.MARKET_PROVIDER) {
            case MARKET_AMAZON: {
                try {
                    Method method = s_AmazonGameServices.getClass().getMethod("IsGameServicesAvailable");
                    if (method != null) {
                        return (boolean)method.invoke(s_AmazonGameServices);
                    }
                } catch (SecurityException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                } catch (IllegalArgumentException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                } catch (NoSuchMethodException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                } catch (IllegalAccessException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                } catch (InvocationTargetException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }
                break;
            }

            default:
                break;
        }

        return false;
    }

    /**
     * Forwards to the Amazon implementation's no-argument OpenGameServices. For other providers
     * the call is a no-op.
     */
    public void OpenGameServices() {

        switch (CyConstants.MARKET_PROVIDER) {
            case MARKET_AMAZON: {
                try {
                    Method method = s_AmazonGameServices.getClass().getMethod("OpenGameServices");
                    if (method != null) {
                        method.invoke(s_AmazonGameServices);
                    }
                } catch (SecurityException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                } catch (IllegalArgumentException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                } catch (NoSuchMethodException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                } catch (IllegalAccessException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                } catch (InvocationTargetException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }
                break;
            }

            default:
                break;
        }

    }

    /**
     * Forwards to the Amazon implementation's no-argument ShowLeaderboard. Any UI it opens comes
     * from that object, and other providers do nothing.
     */
    public void ShowLeaderboard() {

        switch (CyConstants.MARKET_PROVIDER) {
            case MARKET_AMAZON: {
                try {
                    Method method = s_AmazonGameServices.getClass().getMethod("ShowLeaderboard");
                    if (method != null) {
                        method.invoke(s_AmazonGameServices);
                    }
                } catch (SecurityException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                } catch (IllegalArgumentException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                } catch (NoSuchMethodException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                } catch (IllegalAccessException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                } catch (InvocationTargetException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }
                break;
            }

            default:
                break;
        }

    }

    /**
     * Looks up a method whose only parameter is exactly String and passes the category through
     * unchanged. Nothing is returned to the caller, and other providers do nothing.
     */
    public void LoadScoresForCategory(final String p_category) {

        switch (CyConstants.MARKET_PROVIDER) {
            case MARKET_AMAZON: {
                try {
                    Method method = s_AmazonGameServices.getClass().getMethod("LoadScoresForCategory", String.class);
                    if (method != null) {
                        method.invoke(s_AmazonGameServices, p_category);
                    }
                } catch (SecurityException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                } catch (IllegalArgumentException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                } catch (NoSuchMethodException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                } catch (IllegalAccessException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                } catch (InvocationTargetException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }
                break;
            }

            default:
                break;
        }

    }

    public void ReportScoreForCategory(final String p_category, final int p_score) {

        switch (CyConstants.MARKET_PROVIDER) {
            case MARKET_AMAZON: {
                try {
                    // getMethod matches declared parameter types exactly, so the target must
                    // declare (String, Integer). A method declared with primitive int would not be
                    // found, and only NoSuchMethodException would be logged.
                    Method method = s_AmazonGameServices.getClass().getMethod("ReportScoreForCategory", String.class, Integer.class);
                    if (method != null) {
                        // invoke takes Object varargs, so p_score is autoboxed; for example, 1500
                        // is passed as Integer.valueOf(1500), which matches the Integer parameter.
                        method.invoke(s_AmazonGameServices, p_category, p_score);
                    }
                } catch (SecurityException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                } catch (IllegalArgumentException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                } catch (NoSuchMethodException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                } catch (IllegalAccessException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                } catch (InvocationTargetException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }
                break;
            }

            default:
                break;
        }

    }

    /**
     * Forwards to the Amazon implementation's no-argument LoadAchievements. Nothing is returned to
     * the caller, and other providers do nothing.
     */
    public void LoadAchievements() {

        switch (CyConstants.MARKET_PROVIDER) {
            case MARKET_AMAZON: {
                try {
                    Method method = s_AmazonGameServices.getClass().getMethod("LoadAchievements");
                    if (method != null) {
                        method.invoke(s_AmazonGameServices);
                    }
                } catch (SecurityException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                } catch (IllegalArgumentException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                } catch (NoSuchMethodException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                } catch (IllegalAccessException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                } catch (InvocationTargetException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }
                break;
            }

            default:
                break;
        }

    }

    /**
     * Forwards to the Amazon implementation's no-argument ResetAchievements. For other providers
     * the call is a no-op.
     */
    public void ResetAchievements() {

        switch (CyConstants.MARKET_PROVIDER) {
            case MARKET_AMAZON: {
                try {
                    Method method = s_AmazonGameServices.getClass().getMethod("ResetAchievements");
                    if (method != null) {
                        method.invoke(s_AmazonGameServices);
                    }
                } catch (SecurityException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                } catch (IllegalArgumentException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                } catch (NoSuchMethodException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                } catch (IllegalAccessException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                } catch (InvocationTargetException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }
                break;
            }

            default:
                break;
        }

    }

    public void ReportAchievementIdentifier(final String p_idAchievement, final float p_percentComplete, final int p_pointsPerCompletion) {

        switch (CyConstants.MARKET_PROVIDER) {
            case MARKET_AMAZON: {
                try {
                    // The same exact-type rule applies: the target must declare (String, Float,
                    // Integer). The primitive float and int are autoboxed by invoke; for example,
                    // 50.0f and 10 become a Float and an Integer.
                    Method method = s_AmazonGameServices.getClass().getMethod("ReportAchievementIdentifier", String.class, Float.class, Integer.class);
                    if (method != null) {
                        method.invoke(s_AmazonGameServices, p_idAchievement, p_percentComplete, p_pointsPerCompletion);
                    }
                } catch (SecurityException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                } catch (IllegalArgumentException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                } catch (NoSuchMethodException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                } catch (IllegalAccessException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                } catch (InvocationTargetException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }
                break;
            }

            default:
                break;
        }

    }

    /**
     * Forwards to the Amazon implementation's no-argument ShowAchievements. For other providers
     * the call is a no-op.
     */
    public void ShowAchievements() {

        switch (CyConstants.MARKET_PROVIDER) {
            case MARKET_AMAZON: {
                try {
                    Method method = s_AmazonGameServices.getClass().getMethod("ShowAchievements");
                    if (method != null) {
                        method.invoke(s_AmazonGameServices);
                    }
                } catch (SecurityException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                } catch (IllegalArgumentException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                } catch (NoSuchMethodException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                } catch (IllegalAccessException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                } catch (InvocationTargetException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }
                break;
            }

            default:
                break;
        }

    }

    /**
     * Returns an empty string at once; the real value arrives later through
     * onDeviceMarketingIDReceived. Each call starts a new AsyncTask, so repeated calls make
     * repeated lookups and repeated callbacks.
     */
    public String GetDeviceMarketingID() {

        new AsyncTask<Void, Void, String>() {
            // Runs on a background thread because getAdvertisingIdInfo is a blocking call that
            // must not run on the main thread.
            @Override
            protected String doInBackground(Void... voids) {

                AdvertisingIdClient.Info idInfo = null;
                // Each failure, including the two Play services exceptions, is printed and leaves
                // idInfo null.
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(s_hostActivity);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String advertId = null;
                try {
                    // If the lookup failed, idInfo is null, and the exception thrown here is
                    // caught below, leaving advertId null. When the user has limited ad tracking,
                    // the ID is not read and the placeholder is returned instead.
                    if (!idInfo.isLimitAdTrackingEnabled()) {
                        advertId = idInfo.getId();
                    } else {
                        advertId = "NotAvailable";  // onPostExecute reports it
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

                return advertId;
            }

            @Override
            protected void onPostExecute(String marketingID) {

                // Null and empty both map to the placeholder, so the native side always receives a
                // non-empty string. For example, a failed lookup returns null and becomes
                // "NotAvailable", while a real ID passes through unchanged.
                onDeviceMarketingIDReceived(marketingID != null && marketingID.length() != 0 ? marketingID : "NotAvailable");
            }
        }.execute();

        return "";
    }

    /**
     * Receives the events registered in Initialize. For Amazon it forwards all five arguments and
     * returns the implementation's boolean. For other providers, or on any reflection failure, it
     * returns false.
     */
    @Override
    public boolean onHandleActivityEvent(final int activityEventID, final Activity pActivity, final Object pExtra, final int pRequestCode, final int pResultCode) {

        switch (CyConstants.MARKET_PROVIDER) {
            case MARKET_AMAZON: {
                try {
                    // The target must declare (Integer, Activity, Intent, Integer, Integer), and
                    // the int arguments are autoboxed to Integer. pExtra is typed Object here, so
                    // if it is not an Intent at run time, invoke throws IllegalArgumentException,
                    // which is logged and leads to false.
                    Method method = s_AmazonGameServices.getClass().getMethod("onHandleActivityEvent", Integer.class, Activity.class, Intent.class, Integer.class, Integer.class);
                    if (method != null) {
                        return (boolean)method.invoke(s_AmazonGameServices, activityEventID, pActivity, pExtra, pRequestCode, pResultCode);
                    }
                } catch (SecurityException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                } catch (IllegalArgumentException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                } catch (NoSuchMethodException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                } catch (IllegalAccessException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                } catch (InvocationTargetException e) {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }
                break;
            }

            default:
                break;
        }

        return false;
    }
}
