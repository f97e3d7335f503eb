/*
 * Manages device notifications for a Unity host activity. It registers for a remote push token
 * (Firebase on Google Play builds, the Amazon ADM service through reflection on Amazon builds),
 * creates notification channels, and schedules local and push notifications as JobScheduler jobs
 * that start CyNotificationReceiverJobService after a delay. Each SKU maps to a lasting integer
 * ID, stored as JSON in the default shared preferences. That ID is both the notification ID and
 * the job ID, so cancelling by SKU still works after the process restarts. Methods that take no
 * context rely on s_hostActivity, so Initialise must run before them.
 */
package org.lorvanix.GameLib.Notifications;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.lorvanix.CoreLib.Common.CyConstants;
import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.lorvanix.CoreLib.Utils.CyDeviceUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CyNotificationsManager
{
    /**
     * Static guard so that onNativeInit runs at most once per process, however many times
     * PreInitialise is called.
     */
    private static boolean	s_nativelyInitialised = false;

    private static final String TAG = "CyNotificationsManager";
    
    /**
     * Class name probed with Class.forName in Initialise; if it loads, the ADM runtime is on the
     * device.
     */
    public static String AMAZON_ADM_CLASS = "com.amazon.device.messaging.ADM";
    public static String GOOGLE_GSF_PACKAGE = "com.google.android.gsf";

    public static int s_iTotalNotifications = 25;
    /**
     * Set only by Initialise. It is the fallback context when a caller passes null and the lock
     * object for ScheduleLocalNotification, so those calls need Initialise to have run first.
     */
    private static Activity s_hostActivity;

    private static HashMap<String, PendingIntent> s_kPendingNotifications = new
            HashMap<String, PendingIntent>();

    /**
     * Maps each SKU to the last JobInfo scheduled for it; rescheduling a SKU replaces its entry.
     * The map lives only in memory, so it is empty after a restart even when jobs are still
     * pending.
     */
    private static HashMap<String, JobInfo> s_kPendingJobNotifications = new
            HashMap<String, JobInfo>();

    /**
     * Written only on Amazon builds during Initialise: reset to false, then set true if the ADM
     * class loads.
     */
    public static boolean s_AmazonADMAvailable;

    /**
     * Passes this class object to native code once, before native callbacks such as
     * LocalNotificationCallback are relied on.
     */
    public static void PreInitialise()
    {
        if ( !s_nativelyInitialised )
        {
            onNativeInit(CyNotificationsManager.class);

            s_nativelyInitialised = true;
        }
    }

    public void Initialise()
    {
        // Must come first: both registration branches and every later static call read this field.
        s_hostActivity = CyUnityActivity.s_pGameActivity;

        if (CyConstants.MARKET_PROVIDER == CyConstants.MarketProvider.MARKET_GOOGLE_PLAY)
        {
            CyDebug.i(TAG,"Start registration...");
            // initializeApp returns null when no Firebase options are found in the app resources;
            // registration is then skipped with a warning.
            FirebaseApp app = FirebaseApp.initializeApp(s_hostActivity);
            if(app != null)
            {
                // The token request is asynchronous. The listener runs later and hands the token
                // and the package version name to native code through StorePushNotificationInfo;
                // on failure it only logs a warning.
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(
                        new OnCompleteListener<InstanceIdResult>()
                        {
                            @Override
                            public void onComplete(Task<InstanceIdResult> aoTask)
                            {
                                if (!aoTask.isSuccessful())
                                {
                                    CyDebug.w(TAG,"Device registration failed");
                                } else
                                {
                                    InstanceIdResult oResponse = aoTask.getResult();
                                    String strGCMId = oResponse.getToken();
                                    String versionName = CyDeviceUtils.GetPackageVersionName();
                                    CyDebug.i(TAG,"Device registered, registration ID = " +
                                            strGCMId + " version: " + versionName);
                                    StorePushNotificationInfo(strGCMId, versionName);
                                }
                            }
                        });
            } else
            {
                CyDebug.w(TAG,"Fireapp App not initialized! Wrong config? search for google-services.json");
            }

        } else if (CyConstants.MARKET_PROVIDER == CyConstants.MarketProvider.MARKET_AMAZON)
        {
            // Reset on every Initialise so that an earlier true result cannot survive a run where
            // the class is missing.
            s_AmazonADMAvailable = false;
            try
            {
                Class.forName(AMAZON_ADM_CLASS);
                s_AmazonADMAvailable = true;
            } catch (ClassNotFoundException e)
            {
                CyDebug.i(TAG, "ADM ERROR Class ADM does not exist.");
            }
            if (s_AmazonADMAvailable)
            {
                CyDebug.i(TAG, "ADM Amazon ADM is Available. Start registration...");
                // The service is looked up by name at run time, so its absence ends in the
                // ClassNotFoundException catch rather than a link error.
                String intentServiceName = "org.lorvanix.GameLib.Notifications.CyPNAmazonIntentService";
                Class oIntentServiceClass = null;
                try
                {
                    oIntentServiceClass = Class.forName(intentServiceName);
                    if (oIntentServiceClass != null)
                    {
                        Method oInitialisePNFunction = oIntentServiceClass.getMethod("InitDeviceRegistrationToServer", Activity.class);
                        if (oInitialisePNFunction != null)
                        {
                            // The method is static, so the receiver is null; the host activity is
                            // its only argument.
                            oInitialisePNFunction.invoke(null, s_hostActivity);
                        }
                    }
                } catch (ClassNotFoundException e)
                {
                    // Every reflection failure is logged and swallowed, so this branch never
                    // throws out of Initialise. InvocationTargetException wraps any exception
                    // thrown inside InitDeviceRegistrationToServer itself.
                    CyDebug.i(TAG, "CyPNAmazonIntentService class not found.");
                } catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "CyPNAmazonIntentService class method NoSuchMethodException.");
                } catch (SecurityException e)
                {
                    CyDebug.i(TAG, "CyPNAmazonIntentService class method SecurityException.");
                } catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "CyPNAmazonIntentService class method IllegalAccessException.");
                } catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "CyPNAmazonIntentService class method IllegalArgumentException.");
                } catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "CyPNAmazonIntentService class method InvocationTargetException.");
                }
            }
        }
    }

    /**
     * Clears only the in-memory SKU caches. Jobs already scheduled, posted notifications, the
     * stored SKU IDs and s_hostActivity all stay as they were.
     */
    public void Deinitialise()
    {
        s_kPendingNotifications.clear();
        s_kPendingJobNotifications.clear();
    }

    /**
     * Channels exist only on Android 8.0 (API 26) and later; on older versions the call does
     * nothing. Needs s_hostActivity to be set.
     */
    public static void SetNotificationChannel(   String astrChannelId,
                                        String astrChannelName,
                                        String astrChannelDescription,
                                        String astrGroup,
                                        boolean bypassDnd,
                                        boolean showBadge,
                                        boolean enableLights,
                                        int anLightColor,
                                        boolean enableVibration,
                                        int importance,
                                        int privacy
    )
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // importance goes straight to the constructor and is expected to be one of the
            // NotificationManager.IMPORTANCE_* values.
            NotificationChannel channel = new NotificationChannel(astrChannelId, astrChannelName, importance);

            // Null or empty description and group are skipped, leaving the channel without them.
            if(astrChannelDescription != null && astrChannelDescription.length() > 0)
            {
                channel.setDescription(astrChannelDescription);
            }
            if(astrGroup != null && astrGroup.length() > 0)
            {
                channel.setGroup(astrGroup);
            }
            channel.setLightColor(anLightColor);
            channel.setBypassDnd(bypassDnd);
            channel.setShowBadge(showBadge);
            channel.enableLights(enableLights);
            channel.enableVibration(enableVibration);

            // privacy is expected to be a Notification.VISIBILITY_* value.
            channel.setLockscreenVisibility(privacy);

            NotificationManager notificationManager =
                    (NotificationManager) s_hostActivity.getSystemService(Context.NOTIFICATION_SERVICE);

            // Creating a channel whose ID already exists only updates its name and description,
            // and can lower its importance. The other settings keep their first values.
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Reports only whether the user has blocked this app's notifications as a whole. It ignores
     * individual channels and the sharedPrefsNotificationsEnabled flag.
     */
    public static boolean GetSystemNotificationSettingsEnabled()
    {
        NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(s_hostActivity.getApplicationContext());
        return notificationCompat.areNotificationsEnabled();
    }

    /**
     * Returns a stable ID per SKU. A known SKU gets its stored value. A new SKU gets the largest
     * stored ID plus one and is saved. For example, stored {"a":1,"b":4} and new SKU "c": the scan
     * finds 4, the increment gives 5, and {"a":1,"b":4,"c":5} is committed. A stored "{}" yields
     * 2, because the scan starts from 1.
     */
    private static int GetUniqueNotificationIDForSKU(String astrSKU, Context aHostActivity)
    {
        SharedPreferences oPrefs;
        // A null context falls back to s_hostActivity.
        if(aHostActivity != null)
        {
            oPrefs = PreferenceManager.getDefaultSharedPreferences(aHostActivity);
        }
        else
        {
            oPrefs = PreferenceManager.getDefaultSharedPreferences(s_hostActivity);
        }

        int iLargestValue = 1;
        JSONObject oJsonObj = null;
        boolean bSaveIds = false;

        // If the key is absent or its text is empty, oJsonObj stays null and the block below
        // creates a fresh object.
        if (oPrefs != null && oPrefs.contains("sharedPrefsNotificationsUniqueIDs"))
        {
            String strObj = oPrefs.getString("sharedPrefsNotificationsUniqueIDs", "");
            if (strObj.length() > 0)
            {
                try
                {
                    oJsonObj = new JSONObject(strObj);

                    if (oJsonObj.has(astrSKU))
                    {
                        // Return the existing ID.
                        try
                        {
                            // If the stored value is not an int, the error is logged and 1 is
                            // returned, with nothing saved.
                            iLargestValue = oJsonObj.getInt(astrSKU);
                        } catch (JSONException eOne)
                        {
                            CyDebug.i(TAG, "Failed to parse JSON notifications.");
                        }
                    } else
                    {
                        // Add a new ID to the json and return this ID.
                        Iterator<String> keys = oJsonObj.keys();

                        while (keys.hasNext())
                        {
                            String key = keys.next();
                            // A non-integer value here jumps to the outer catch. The partial
                            // maximum is then returned without increment or save, while oJsonObj
                            // stays non-null.
                            int id = oJsonObj.getInt(key);
                            if (id > iLargestValue)
                            {
                                iLargestValue = id;
                            }
                        }
                        iLargestValue++;

                        oJsonObj.put(astrSKU, iLargestValue);
                        bSaveIds = true;
                    }
                } catch (JSONException eTwo)
                {
                    CyDebug.i(TAG, "Failed to parse JSON notifications.");
                }
            }
        }

        // Reached on first use, or when the stored text failed to parse. The new object holds only
        // this SKU with ID 1, and committing it replaces whatever was stored before.
        if (oJsonObj == null)
        {
            // Create a new JSON object.
            oJsonObj = new JSONObject();
            try
            {
                oJsonObj.put(astrSKU, iLargestValue);
                bSaveIds = true;
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (bSaveIds && oPrefs != null && oJsonObj != null)
        {
            SharedPreferences.Editor prefsEditor = oPrefs.edit();
            prefsEditor.putString("sharedPrefsNotificationsUniqueIDs", oJsonObj.toString());
            // commit writes synchronously, so the new ID is on disk before the caller uses it as a
            // job ID.
            prefsEditor.commit();
        }

        return iLargestValue;
    }

    /**
     * A missing key defaults to "1", meaning enabled. Any stored string other than "1" disables
     * scheduling.
     */
    private static boolean GetNotificationsEnabledByPrefs(Context aHostActivity)
    {
        SharedPreferences oPrefs = null;
        try
        {
            if(aHostActivity != null)
            {
                oPrefs = PreferenceManager.getDefaultSharedPreferences(aHostActivity);
            }
            else
            {
                oPrefs = PreferenceManager.getDefaultSharedPreferences(s_hostActivity);
            }
        }
        catch(Exception ex)
        {
            // Any failure opening preferences is logged and treated like missing preferences, so
            // the method falls through to returning true.
            CyDebug.e(TAG,ex.getMessage(),ex);
        }

        if(oPrefs != null)
        {
            String strNotificationsEnabled = oPrefs.getString("sharedPrefsNotificationsEnabled", "1");

            return strNotificationsEnabled.equals("1");
        }

        // If settings were lost. By default turn notifications on.
        return true;
    }

    //////// !! LOCAL NOTIFICATION START !! ////////

    public static void ScheduleLocalNotification(final int aiTimeFromNow,
                                                final String astrSKU,
                                                final String astrAlertBody,
                                                final String astrAlertAction,
                                                final String astrChannelId)
    {
        // Needs Initialise to have run: the lock, the preferences fallback and the application
        // context all come from s_hostActivity.
        CyDebug.i(TAG, "Before Sync ScheduleLocalNotification "+astrSKU+" in "+aiTimeFromNow+
                ". Alert: "+astrAlertAction+"   Message: "+astrAlertBody);
        // Serializes the preference read-modify-write of SKU IDs among callers that lock on this
        // same object.
        synchronized(s_hostActivity)
        {

            // Null makes the preference lookup use s_hostActivity.
            if(!GetNotificationsEnabledByPrefs(null))
            {
                // Notifications are disabled in the preferences.
                return;
            }

            // The same SKU always gets the same ID, so scheduling it again replaces its earlier
            // job, because JobScheduler replaces a pending job that has the same ID.
            final int iNotificationID = GetUniqueNotificationIDForSKU(astrSKU, null);

            // The body serves as both the short and the long message. No title is set here.
            CyNotification.Builder  oNotificationBuilder = new CyNotification.Builder()
                    .id(iNotificationID)
                    .timeFromNow(aiTimeFromNow)
                    .sku(astrSKU)
                    .message(astrAlertBody)
                    .longMessage(astrAlertBody)
                    .alertAction(astrAlertAction)
                    .notificationType(CyNotificationReceiverService.NOTIFICATION_FIRED)
                    .notificationChannel(astrChannelId);

            Context oApplicationContext = s_hostActivity.getApplicationContext();

            // On Android 7.0 and later, no title is set at all.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                // Below Android 7 the application label is used as the title.
                String strLabel = oApplicationContext.getApplicationInfo().loadLabel(oApplicationContext.getPackageManager()).toString();
                oNotificationBuilder.title(strLabel);
            }

            CyNotification oNotification = oNotificationBuilder.build();

            CyDebug.i(TAG, "ScheduleLocalNotification "+astrSKU+" in "+aiTimeFromNow+
                    ". Alert: "+astrAlertAction+"   Message: "+astrAlertBody);

            //For Android 5.0+ Notifications use JobSchedulers.
            scheduleNotificationForLollipopPlus(oApplicationContext, s_hostActivity, oNotification);
        }
    }

    /**
     * JobInfo extras accept only a PersistableBundle, so every field is flattened into primitive
     * keys. pushNotificationsData is written only when JSON data is present, so a missing key
     * means no payload.
     */
    private static PersistableBundle getPersistableBundleForPush(Context aHostActivity,
                                                                 CyNotification aoNotification)
    {
        PersistableBundle pBundle = new PersistableBundle();

        pBundle.putInt("id", aoNotification.getUniqueNotificationID());
        pBundle.putString("sku", aoNotification.getSku());
        pBundle.putString("title", aoNotification.getTitle());
        pBundle.putString("message", aoNotification.getMessage());
        pBundle.putString("longMessage", aoNotification.getLongMessage());
        pBundle.putString("intentAction",  CyNotificationTypes.GetLocalNotificationIntentName(aHostActivity));
        pBundle.putString("alertAction", aoNotification.getAlertAction());
        pBundle.putString("notificationChannel",  aoNotification.getNotificationChannel());
        pBundle.putInt("notType", aoNotification.getNotificationType());

        if(aoNotification.hasJsonData())
        {
            pBundle.putString("pushNotificationsData", aoNotification.getJsonData());
        }

        return pBundle;
    }

    /**
     * Builds the same keys and values as the bundle, as extras on the intent returned by
     * GetPushNotificationIntent.
     */
    private static Intent getIntentForPush(Context aHostActivity, CyNotification aoPushNotification)
    {
        Intent oNotificationIntent = CyNotificationTypes.GetPushNotificationIntent(aHostActivity);
        oNotificationIntent.putExtra("id", aoPushNotification.getUniqueNotificationID());
        oNotificationIntent.putExtra("sku", aoPushNotification.getSku());
        oNotificationIntent.putExtra("title", aoPushNotification.getTitle());
        oNotificationIntent.putExtra("message", aoPushNotification.getMessage());
        oNotificationIntent.putExtra("longMessage", aoPushNotification.getLongMessage());
        oNotificationIntent.putExtra("intentAction", CyNotificationTypes.GetLocalNotificationIntentName(aHostActivity));
        oNotificationIntent.putExtra("alertAction", aoPushNotification.getAlertAction());
        oNotificationIntent.putExtra("notificationChannel",  aoPushNotification.getNotificationChannel());
        oNotificationIntent.putExtra("notType", aoPushNotification.getNotificationType());

        if(aoPushNotification.hasJsonData())
        {
            oNotificationIntent.putExtra("pushNotificationsData", aoPushNotification.getJsonData());
        }

        return oNotificationIntent;
    }

    /**
     * Converts seconds to milliseconds. For example, timeFromNow 300 gives a minimum latency of
     * 300000 ms and an override deadline of 360000 ms, so the job runs between 5 and 6 minutes
     * later. Both products are int arithmetic, so timeFromNow must stay at or below 2147423 for
     * them to stay positive.
     */
    private static void scheduleNotificationForLollipopPlus( Context aHostAppContext,
                                                    Context  aHostActivity,
                                                    CyNotification aoNotification)
    {
        ComponentName oServiceName = new ComponentName(aHostAppContext, CyNotificationReceiverJobService.class);
        PersistableBundle pBundle = getPersistableBundleForPush(aHostActivity, aoNotification);

        JobInfo.Builder  oNotificationJobBuilder = new JobInfo.Builder(aoNotification.getUniqueNotificationID(), oServiceName);
        oNotificationJobBuilder.setExtras(pBundle);
        oNotificationJobBuilder.setMinimumLatency(aoNotification.getTimeFromNow()*1000);
        oNotificationJobBuilder.setOverrideDeadline((aoNotification.getTimeFromNow()*1000)+60000);

        JobInfo oNotificationJobInfo = oNotificationJobBuilder.build();

        JobScheduler uJobScheduler = (JobScheduler) aHostAppContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling with an ID already in use replaces the earlier pending job.
        uJobScheduler.schedule(oNotificationJobInfo);

        // Cache all the notification sku's for easy cancellation.
        s_kPendingJobNotifications.put(aoNotification.getSku(), oNotificationJobInfo);
    }

    /**
     * Only logs a warning; nothing is scheduled on this path.
     */
    private static void scheduleNotificationForPreLollipop(Context aHostAppContext, CyNotification aoNotification)
    {
        CyDebug.w(TAG,"Notifications discontinued on Android < 5.0 as a workaround for Implicit" +
                " PendingIntent Vulnerability (https://support.google.com/faqs/answer/10437428)");
    }

    //////// !! LOCAL NOTIFICATION END !! ////////

    //////// !! PUSH NOTIFICATION START !! ////////

    public static void SchedulePushNotification(Context aHostActivity,
                                                int aiTimeFromNow,
                                                String astrSKU,
                                                String astrTitle,
                                                String astrMessageContent,
                                                String astrAlertAction,
                                                String astrPushData)
    {
        // Locks on the caller's context. This excludes ScheduleLocalNotification only when that
        // context is the same object as s_hostActivity.
        synchronized(aHostActivity)
        {
            if(!GetNotificationsEnabledByPrefs(aHostActivity))
            {
                // Notifications are disabled in the preferences.
                return;
            }

            int iNotificationID = GetUniqueNotificationIDForSKU(astrSKU, aHostActivity);

            // Push scheduling needs a default channel ID stored in preferences. Without one it
            // returns silently, although the SKU's ID has already been allocated and saved above.
            SharedPreferences oPrefs = PreferenceManager.getDefaultSharedPreferences(aHostActivity);
            String strChannelId = oPrefs.getString("androidDefaultNotificationsChannel", "");

            if(strChannelId == null || strChannelId.length() == 0)
            {
                return;
            }

            CyNotification pushNotification = new CyNotification.Builder()
                    .id(iNotificationID)
                    .timeFromNow(aiTimeFromNow)
                    .sku(astrSKU)
                    .title(astrTitle)
                    .message(astrMessageContent)
                    .longMessage(astrMessageContent)
                    .alertAction(astrAlertAction)
                    .notificationType(CyNotificationReceiverService.NOTIFICATION_FIRED)
                    .notificationChannel(strChannelId)
                    .jsonData(astrPushData)
                    .build();

            CyDebug.i(TAG, "SchedulePushNotification "+astrSKU+" in "+aiTimeFromNow+
                    ". Alert: "+astrAlertAction+"   Message: "+astrMessageContent);

            //For Android 5.0+ Notifications use JobSchedulers.
            scheduleNotificationForLollipopPlus(aHostActivity, aHostActivity, pushNotification);
        }
    }

    /**
     * A SKU that has never been seen gets a new ID allocated and saved just so it can be
     * cancelled.
     */
    public static void CancelScheduledLocalNotification(String astrSKU)
    {
        CyDebug.i(TAG,"CancelScheduledLocalNotification: "+astrSKU);

        // Only one notification per SKU so this will cancel the previous notification if present.
        int iNotificationID = GetUniqueNotificationIDForSKU(astrSKU, null);

        NotificationManager notificationManager = (NotificationManager) s_hostActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification if it is already showing.
        notificationManager.cancel(iNotificationID);

        // The job's id is the notification's, so this also cancels a job scheduled before the app restarted.
        JobScheduler uJobScheduler = (JobScheduler) s_hostActivity.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        uJobScheduler.cancel(iNotificationID);
    }

    /**
     * Drops the SKU from both in-memory caches only. Any pending job or shown notification is left
     * alone.
     */
    public static void RemovePendingNotification(String astrSKU)
    {
        if( s_kPendingNotifications.containsKey(astrSKU))
        {
            s_kPendingNotifications.remove(astrSKU);
        }
        if( s_kPendingJobNotifications.containsKey(astrSKU))
        {
            s_kPendingJobNotifications.remove(astrSKU);
        }
    }

    /**
     * CancelScheduledLocalNotification does not touch the maps, so iterating their key sets here
     * is fine. SKUs scheduled before a restart are absent from the caches, so their jobs are not
     * cancelled here, while cancelAll still clears every shown notification.
     */
    public static void CancelAllScheduledLocalNotifications()
    {
        Context applicationContext = s_hostActivity.getApplicationContext();

        for (String strSKU : s_kPendingNotifications.keySet())
        {
            CancelScheduledLocalNotification(strSKU);
        }
        for (String strSKU : s_kPendingJobNotifications.keySet())
        {
            CancelScheduledLocalNotification(strSKU);
        }

        NotificationManager notificationManager = (NotificationManager)
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

//////// !! PUSH NOTIFICATION END !! ////////

////////
//!native methods!
///////
public static native void SetDeviceToken(String GCMDeviceToken);
/**
 * Invoked once, from PreInitialise, with this class object.
 */
public static native void onNativeInit(Class<?> param);
public static native void LocalNotificationCallback(String astrSKU, int aiNotificationID);
public static native void PushNotificationCallback(String astrSKU, int aiNotificationID);
/**
 * Receives the Firebase token and the package version name after registration succeeds.
 */
public static native void StorePushNotificationInfo(String gcmDeviceToken, String versionName);
public static native int GetBadgeNumber();
}
