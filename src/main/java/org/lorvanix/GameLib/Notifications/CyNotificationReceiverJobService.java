/*
 * Handles notification events on worker threads, whether they arrive as a started-service intent,
 * as a scheduled job or through the static ProcessServiceIntent entry point. Each start builds a
 * RunnableTask that reads its extras, finds the package's launcher activity by reflection and
 * branches on the "notType" value. A fired event posts a system notification unless the app is
 * running with the game not paused, a pressed event launches the launcher activity, and a deleted
 * event only resets state. Per-id message counters live in default SharedPreferences as
 * "count|message" strings, and the service instance's monitor guards their updates and resets.
 * Each task ends by finishing its job or stopping the service.
 */
package org.lorvanix.GameLib.Notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;

/**
 * Keeps work off the main thread: each entry point starts a new thread and returns at once, so the
 * class serves both scheduler jobs and plain service starts.
 */
public class CyNotificationReceiverJobService extends JobService {
    /**
     * Set in onCreate and read by ProcessServiceIntent; it stays null until the system has created
     * the service, so the static entry point depends on that order.
     */
    private static CyNotificationReceiverJobService s_kInstance = null;
    private static final String TAG = "CyNotificationReceiverJobService";

	/**
	 * Publishes this instance so that the static ProcessServiceIntent can build tasks bound to it.
	 */
	@Override
	public void onCreate() {
        CyNotificationReceiverJobService.s_kInstance = this;
	}

	/**
	 * Handles plain service starts, including the press and delete intents that notifications
	 * built on API 26 and above send back to this class through PendingIntent.getService.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts a sticky service, so it is only logged when
		// present.
		if(intent != null) {
			CyDebug.d(TAG, "GCM onStartCommand: [intent=" + intent.toString() +
			  		   "; flags=" + flags +
			  		   "; startId=" + startId + "]");
		}

        // The task gets the intent and no job parameters, so when it ends it calls stopSelf
        // instead of jobFinished.
        Thread newJobServiceIntentThread = new Thread(null, new RunnableTask(intent, null),
                "UbiNotificationReceiverService");
        newJobServiceIntentThread.start();

		// After a sticky restart the task receives a null intent, finds no extras and only stops
		// the service.
		return START_STICKY;
	}

    /**
     * Returning true tells the scheduler that the job is still running after this method returns;
     * the task's final jobFinished call releases it.
     */
    @Override
    public boolean onStartJob(JobParameters kStartJobParameters) {
        Thread newJobServiceIntentThread = new Thread(null, new RunnableTask(null, kStartJobParameters),
                "UbiNotificationReceiverService");
        newJobServiceIntentThread.start();

        return true;
    }

	@Override
	public void onDestroy() {
	}

	/**
	 * Starts a task for an intent delivered from elsewhere in the app; it must run after onCreate
	 * has set s_kInstance, and the task it starts ends with stopSelf on that instance.
	 */
	public static void ProcessServiceIntent(final android.content.Intent kStartIntent)
	{
		Thread newJobServiceIntentThread = new Thread(null, CyNotificationReceiverJobService.s_kInstance.new RunnableTask(kStartIntent, null),
													"UbiNotificationReceiverService");
		newJobServiceIntentThread.start();
	}

	/**
	 * Returning false asks the scheduler not to reschedule a job it stops early; nothing here
	 * interrupts the worker thread, which runs to its end.
	 */
	@Override
	public boolean onStopJob(JobParameters kParameters) {
		return false;
	}

	// each start has its own task, so that a later start can't change what a running one reads
	private class RunnableTask implements Runnable {
		/**
		 * At most one of these two is non-null for tasks built in this class; run reads extras
		 * from the intent first and uses the job parameters only when the intent is null.
		 */
		private final Intent m_kStartIntent;
		private final JobParameters m_kStartJobParameters;

		RunnableTask(Intent kStartIntent, JobParameters kStartJobParameters) {
			m_kStartIntent = kStartIntent;
			m_kStartJobParameters = kStartJobParameters;
		}

		/**
		 * Reads the event and acts on it; each branch, including every null lookup on the way,
		 * falls through to the final jobFinished or stopSelf.
		 */
		public void run() {
            Bundle extras = null;
            android.os.PersistableBundle persistableBundle = null;
			// Intent extras win over job extras; with both null, as after a sticky restart,
			// nothing is handled.
			if(m_kStartIntent != null)
			{
                extras = m_kStartIntent.getExtras();
			}
            else if(m_kStartJobParameters != null)
            {
                persistableBundle = m_kStartJobParameters.getExtras();
            }

            // Even an empty bundle passes this check; missing keys then read as defaults, so
            // "notType" becomes 0.
            if(extras != null || persistableBundle != null)
			{
				PackageManager kPackageManager = CyNotificationReceiverJobService.this.getPackageManager();
				if(kPackageManager != null)
				{ // try to launch the default game activity
					String strApplicationPackage = CyNotificationReceiverJobService.this.getPackageName();
					if(strApplicationPackage != null)
					{
						// Null when the package declares no launcher activity, in which case the
						// event is dropped.
						final Intent kLaunchIntent = kPackageManager.getLaunchIntentForPackage(strApplicationPackage);
						if(kLaunchIntent != null)
						{
                            Class<?> kLauncherActivityClass = null;
                            ComponentName kLauncherActivityComponent = kLaunchIntent.getComponent();
                            if(kLauncherActivityComponent != null)
								try
								{
									// The class is loaded by name so that an explicit Intent can
									// target it later; if loading fails the stack trace is printed
									// and the event is dropped.
									kLauncherActivityClass = Class.forName(kLauncherActivityComponent.getClassName());
								}
								catch(ClassNotFoundException e)
								{
									e.printStackTrace();
								}

                            if(kLauncherActivityClass != null)
							{
                                // -1 stays only when no branch matches; each branch overwrites it
                                // from the "id" extra, which reads as 0 when absent.
                                int iNotificationId = -1;
                                int iNotificationType = -1;
                                // Both sources are tested so the same code serves intents and
                                // jobs; since at most one bundle is non-null, the second
                                // assignment never overrides a value read from the first.
                                if(extras != null)
                                    iNotificationType = extras.getInt("notType", 0);
                                if(persistableBundle != null)
									iNotificationType = persistableBundle.getInt("notType", 0);

								// The three constants come from CyNotificationReceiverService; a
								// type matching none of them does nothing but end the start.
								if(iNotificationType == CyNotificationReceiverService.NOTIFICATION_PRESSED)
								{
									if(extras != null)
										iNotificationId = extras.getInt("id");
									if(persistableBundle != null)
                                        iNotificationId = persistableBundle.getInt("id");

                                    // Its value becomes the name of the extra that carries the
                                    // notification id to the activity.
                                    String strIntentActionName = "";
                                    if(extras != null)
                                        strIntentActionName = extras.getString("intentAction");
                                    if(persistableBundle != null)
                                        strIntentActionName = persistableBundle.getString("intentAction");

                                    // PUSH NOTIFICATION DATA
                                    String strPushNotificationsData = "";
                                    if(extras != null && extras.containsKey("pushNotificationsData"))
                                        strPushNotificationsData = extras.getString("pushNotificationsData");
                                    if(persistableBundle != null && persistableBundle.containsKey("pushNotificationsData"))
                                        strPushNotificationsData = persistableBundle.getString("pushNotificationsData");
                                    // PUSH NOTIFICATION DATA

                                    SharedPreferences kSharedPreferences = PreferenceManager.getDefaultSharedPreferences(CyNotificationReceiverJobService.this);
                                    SharedPreferences.Editor sharedPreferencesEditor = kSharedPreferences.edit();
                                    // A non-empty "pushNotificationsData" extra marks the launch
                                    // as coming from a push message; when the key is absent the
                                    // string stays empty and "local" is recorded.
                                    if(strPushNotificationsData.length() > 0)
                                        sharedPreferencesEditor.putString("androidOpenedBy", "push");
                                    else
                                        sharedPreferencesEditor.putString("androidOpenedBy", "local");
                                    // commit writes synchronously, so the value is stored before
                                    // the activity launch below.
                                    sharedPreferencesEditor.commit();

									CyDebug.i(TAG, "notification PRESSED: " + iNotificationId);
									// Resets every stored per-id counter, so the next fired
									// notification for any id counts from 1 again.
									CyNotificationReceiverJobService.this.ClearAllNotificationMessages();
									final Intent kExplicitIntention = new Intent(CyNotificationReceiverJobService.this,
																				  kLauncherActivityClass);
									// With CLEAR_TOP and SINGLE_TOP, an existing instance of the
									// activity in the task is brought forward and receives the
									// intent instead of a new instance being stacked on top.
									kExplicitIntention.setFlags(
  										Intent.FLAG_ACTIVITY_CLEAR_TOP |
  										Intent.FLAG_ACTIVITY_SINGLE_TOP);
									// Example: intentAction "X" and id 7 add an int extra named
									// "X" holding 7.
									kExplicitIntention.putExtra(strIntentActionName, iNotificationId);

									// A PendingIntent must declare its mutability on API 31 and
									// above, so FLAG_IMMUTABLE is added there; the flags are
									// distinct bits, so adding them equals OR-ing them.
									int iPendingIntentFlags = PendingIntent.FLAG_ONE_SHOT;
									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
										iPendingIntentFlags += PendingIntent.FLAG_IMMUTABLE;

									PendingIntent pendingIntent = PendingIntent.getActivity(CyNotificationReceiverJobService.this,
                                            0, kExplicitIntention,
                                            iPendingIntentFlags);
									try
									{
										// Sending the PendingIntent from this context starts the
										// activity; on API 31 and above it is immutable and the
										// fill-in intent is ignored, which changes nothing because
										// it is the same intent it was built from.
										pendingIntent.send(CyNotificationReceiverJobService.this, 0, kExplicitIntention);
									}
									catch (PendingIntent.CanceledException e)
									{
										// A cancelled PendingIntent is only logged, and the start
										// still finishes normally.
										CyDebug.i(TAG, "GCM pendingIntent cancelled: " + e);
									}
								}
								else if(iNotificationType == CyNotificationReceiverService.NOTIFICATION_DELETED)
								{
									// A dismissed notification only resets the stored counters;
									// nothing is launched or shown.
									if(extras != null)
										iNotificationId = extras.getInt("id");
									if(persistableBundle != null)
                                        iNotificationId = persistableBundle.getInt("id");
									CyDebug.i(TAG, "notification CANCELLED: " + iNotificationId);
									CyNotificationReceiverJobService.this.ClearAllNotificationMessages();
								}
								else if(iNotificationType == CyNotificationReceiverService.NOTIFICATION_FIRED)
								{
									// Every field is read from whichever bundle is present;
									// getString yields null for an absent key, so these strings
									// can end up null rather than the empty defaults.
									if(extras != null)
										iNotificationId = extras.getInt("id");
									if(persistableBundle != null)
                                        iNotificationId = persistableBundle.getInt("id");

									String strSKU = "";
									if(extras != null)
										strSKU = extras.getString("sku");
									if(persistableBundle != null)
										strSKU = persistableBundle.getString("sku");

									String strTitle = "";
									if(extras != null)
										strTitle = extras.getString("title");
									if(persistableBundle != null)
										strTitle = persistableBundle.getString("title");

									String strMessage = "";
									if(extras != null)
										strMessage = extras.getString("message");
									if(persistableBundle != null)
										strMessage = persistableBundle.getString("message");

									String strMessageExtended = "";
									if(extras != null)
										strMessageExtended = extras.getString("longMessage");
									if(persistableBundle != null)
										strMessageExtended = persistableBundle.getString("longMessage");

                                    String strIntentActionName = "";
                                    if(extras != null)
                                        strIntentActionName = extras.getString("intentAction");
                                    if(persistableBundle != null)
                                        strIntentActionName = persistableBundle.getString("intentAction");

                                    String strNotificationChannel = "";
                                    if(extras != null)
                                        strNotificationChannel = extras.getString("notificationChannel");
                                    if(persistableBundle != null)
                                        strNotificationChannel = persistableBundle.getString("notificationChannel");

									CyDebug.i(TAG, "id: " + iNotificationId);
									CyDebug.i(TAG, "strSku: " + strSKU);
									CyDebug.i(TAG, "title: " + strTitle);
									CyDebug.i(TAG, "message: " + strMessage);
									CyDebug.i(TAG, "longMessage: " + strMessageExtended);
									CyDebug.i(TAG, "intentAction: " + strIntentActionName);
									// The SKU is saved under "notificationSKU" for every fired
									// event, before the checks that decide whether anything is
									// shown.
									CyNotificationReceiverJobService.this.storeValueOnSharedPreferences("notificationSKU", strSKU);


                                    // PUSH NOTIFICATION DATA
                                    String strPushNotificationsData = "";
                                    if(extras != null && extras.containsKey("pushNotificationsData"))
                                        strPushNotificationsData = extras.getString("pushNotificationsData");
                                    if(persistableBundle != null && persistableBundle.containsKey("pushNotificationsData"))
                                        strPushNotificationsData = persistableBundle.getString("pushNotificationsData");
                                    // PUSH NOTIFICATION DATA

                                    boolean bActivityRunning = false;
									boolean bActivityVisible = false;
									try
									{
										PackageInfo kPackageInfo = kPackageManager.getPackageInfo(CyNotificationReceiverJobService.this.getPackageName(), 0);
										ActivityManager kActivityManager = (ActivityManager)CyNotificationReceiverJobService.this.getSystemService(ACTIVITY_SERVICE);
										if(kActivityManager != null)
										{
											List<ActivityManager.RunningAppProcessInfo> processInfos = kActivityManager.getRunningAppProcesses();
											if(processInfos != null)
											{
												for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processInfos)
												{
													// Entries are matched by the application's process
													// name, so only the main app process counts; the
													// loop stops at the first match.
													if(runningAppProcessInfo.processName.equals(kPackageInfo.applicationInfo.processName))
													{
														// Any importance other than IMPORTANCE_SERVICE
														// counts as running, so a process kept alive only
														// for a service is treated as not running.
														if (runningAppProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)
														{
																bActivityRunning = true;
														}
														// Visible only at IMPORTANCE_FOREGROUND; lower
														// importances such as visible-but-covered do not set
														// it.
														if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
														{
															bActivityVisible = true;
														}
														break;
													}
												}
											}
										}
									}
									catch (PackageManager.NameNotFoundException e)
									{
										e.printStackTrace();
									}

                                    // Used only for logging; the decision below does not read it.
                                    boolean bActivityRunningAndForeground = bActivityRunning && bActivityVisible;
									CyDebug.i(TAG, "activityRunning: " + bActivityRunning);
									CyDebug.i(TAG, "activityVisible: " + bActivityVisible);
                                    CyDebug.i(TAG, "activityRunningAndForeground: " + bActivityRunningAndForeground);
                                    CyDebug.i(TAG, "CyUnityActivity.s_bGamePaused: " + CyUnityActivity.s_bGamePaused);

                                    // Posts unless the app is running and the game is not paused;
                                    // the visible flag takes no part. Example: running with
                                    // CyUnityActivity.s_bGamePaused false skips the notification,
                                    // while running and paused, or not running at all, posts it.
                                    if(!bActivityRunning || (bActivityRunning && CyUnityActivity.s_bGamePaused))
                                    {
                                        // Locks the service instance, the same monitor
                                        // ClearAllNotificationMessages holds, so one task's
                                        // read-increment-write of a counter cannot interleave with
                                        // another task's update or a reset.
                                        synchronized (CyNotificationReceiverJobService.this)
                                        {
                                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CyNotificationReceiverJobService.this);

                                            // Notifications are on unless this preference holds
                                            // exactly "0"; it defaults to "1" when never set.
                                            String strSharedPrefsNotificationsEnabled = preferences.getString("sharedPrefsNotificationsEnabled", "1");

                                            String strIconName = preferences.getString("androidResIconName", "");
                                            String strSmallIconName = preferences.getString("androidResSmallIconName", "");

                                            // The color is stored as a decimal string and parsed
                                            // as a long so that ARGB values above
                                            // Integer.MAX_VALUE fit, and the later int cast
                                            // restores the bit pattern. Example: "4278190335"
                                            // parses to 0xFF0000FF and casts to -16776961, opaque
                                            // blue; an empty string leaves 0 and no color is set.
                                            String strSmallIconColor = preferences.getString("androidResSmallIconColor", "");
                                            long iLightColor = 0;
                                            if (strSmallIconColor.length() > 0)
                                                iLightColor = Long.parseLong(strSmallIconColor);

                                            if (strSharedPrefsNotificationsEnabled.compareTo("0") == 0) // notifications not allowed
                                            {
                                                // When disabled, the SKU is handed to
                                                // CyNotificationsManager.RemovePendingNotification
                                                // and nothing is counted or shown.
                                                CyNotificationsManager.RemovePendingNotification(strSKU);
                                            } else // notifications are allowed
                                            {
                                                // Each id keeps one record "count|message"; a
                                                // missing record defaults to "0", which parses as
                                                // count 0.
                                                String strStoredMessages = preferences.getString("sharedPrefsNotificationsType" + iNotificationId, "0");

                                                StringTokenizer tokenStoredMessages = new StringTokenizer(strStoredMessages, "|");
                                                int iStoredMessagesLength = tokenStoredMessages.countTokens();
                                                int iNumberOfNotifications = 0;
                                                // Example: stored "2|Hello" yields tokens "2" and
                                                // "Hello", so the count becomes 3; after a reset,
                                                // "0|" yields only "0" and the count restarts at 1.
                                                if (iStoredMessagesLength > 0)
                                                    iNumberOfNotifications = Integer.parseInt(tokenStoredMessages.nextToken());
                                                iNumberOfNotifications++;

                                                CyDebug.i(TAG, "notification numberOfNotifications: " + iNumberOfNotifications);

                                                SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();
                                                // Replaces the record with the new count and this
                                                // event's message, so 3 and "Hi" give "3|Hi"; a null
                                                // message is stored as the text "null".
                                                sharedPreferencesEditor.putString("sharedPrefsNotificationsType" + iNotificationId, CreateTokensForNotification(iNumberOfNotifications, strMessage));
                                                sharedPreferencesEditor.commit();

                                                // QUERY/SHOW THE NOTIFICATION
                                                String packageName = CyNotificationReceiverJobService.this.getPackageName();
                                                // getIdentifier returns 0 when no drawable has the
                                                // name, and an empty name is not looked up at all.
                                                int iDrawableIconId = 0;
                                                if (strIconName.length() > 0)
                                                    iDrawableIconId = CyNotificationReceiverJobService.this.getResources().getIdentifier(strIconName, "drawable", packageName);
                                                int iDrawableSmallIconId = 0;
                                                if (strSmallIconName.length() > 0)
                                                    iDrawableSmallIconId = CyNotificationReceiverJobService.this.getResources().getIdentifier(strSmallIconName, "drawable", packageName);
                                                // Without a small icon no notification is posted,
                                                // although the counter above has already been
                                                // updated.
                                                if (iDrawableSmallIconId != 0) {
                                                    // The large icon is optional; a failed lookup or
                                                    // decode leaves it null and it is simply not set.
                                                    Bitmap kLargeNotificationIcon = null;
                                                    if (iDrawableIconId != 0)
                                                        kLargeNotificationIcon = BitmapFactory.decodeResource(getResources(), iDrawableIconId);

                                                    Notification notification = null;

                                                    // API 26 and above needs a channel id, taken from
                                                    // the "notificationChannel" extra; older versions
                                                    // use the compat builder, which also lists all
                                                    // stored messages.
                                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                                    {
                                                        Notification.Builder kNotificationBuilder = new Notification.Builder(CyNotificationReceiverJobService.this, strNotificationChannel).setContentTitle(strTitle)
                                                                .setContentText(strMessage)
                                                                .setWhen(System.currentTimeMillis());

                                                        // Expanded text is used only when "longMessage" is
                                                        // non-empty.
                                                        if (strMessageExtended != null && !strMessageExtended.isEmpty())
                                                            kNotificationBuilder.setStyle(new Notification.BigTextStyle()
                                                                    .bigText(strMessageExtended));

                                                        if (kLargeNotificationIcon != null)
                                                            kNotificationBuilder.setLargeIcon(kLargeNotificationIcon);

                                                        if (iDrawableSmallIconId != 0)
                                                            kNotificationBuilder.setSmallIcon(iDrawableSmallIconId);

                                                        if (iLightColor != 0)
                                                            kNotificationBuilder.setColor((int) iLightColor);

                                                        // The badge number is set only from the second
                                                        // counted event for the same id onward.
                                                        if (iNumberOfNotifications > 1) {
                                                            kNotificationBuilder.setNumber(iNumberOfNotifications);
                                                        }

                                                        notification = kNotificationBuilder.build();
                                                        // Auto-cancel removes the notification when the user
                                                        // taps it.
                                                        notification.flags |= Notification.FLAG_AUTO_CANCEL;

                                                        // A press returns to this service as a plain start,
                                                        // reaching onStartCommand and then the PRESSED
                                                        // branch of run with the same id and push data.
                                                        Intent kGCMNotificationPressIntent = new Intent(CyNotificationReceiverJobService.this, CyNotificationReceiverJobService.class);
                                                        kGCMNotificationPressIntent.putExtra("notType", CyNotificationReceiverService.NOTIFICATION_PRESSED);
                                                        kGCMNotificationPressIntent.putExtra("id", iNotificationId);
                                                        kGCMNotificationPressIntent.putExtra("intentAction", CyNotificationTypes.GetPressedNotificationIntentName(CyNotificationReceiverJobService.this));
                                                        kGCMNotificationPressIntent.putExtra("pushNotificationsData", strPushNotificationsData);
                                                        // The request code is the notification id, so each
                                                        // id keeps its own PendingIntent, and
                                                        // FLAG_UPDATE_CURRENT replaces the extras of an
                                                        // existing one for that id.
                                                        PendingIntent kGCMPendingNotificationPressIntent = PendingIntent.getService(CyNotificationReceiverJobService.this,
                                                                iNotificationId,
                                                                kGCMNotificationPressIntent,
                                                                PendingIntent.FLAG_ONE_SHOT + PendingIntent.FLAG_UPDATE_CURRENT
                                                                        + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));
                                                        notification.contentIntent = kGCMPendingNotificationPressIntent;

                                                        Intent kGCMNotificationDeleteIntent = new Intent(CyNotificationReceiverJobService.this, CyNotificationReceiverJobService.class);
                                                        kGCMNotificationDeleteIntent.putExtra("notType", CyNotificationReceiverService.NOTIFICATION_DELETED);
                                                        kGCMNotificationDeleteIntent.putExtra("id", iNotificationId);
                                                        // The request code here is the NOTIFICATION_DELETED
                                                        // constant itself, the same for every id.
                                                        PendingIntent kGCMPendingNotificationDeleteIntent = PendingIntent.getService(CyNotificationReceiverJobService.this,
                                                                CyNotificationReceiverService.NOTIFICATION_DELETED,
                                                                kGCMNotificationDeleteIntent,
                                                                PendingIntent.FLAG_ONE_SHOT
                                                                        + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));
                                                        notification.deleteIntent = kGCMPendingNotificationDeleteIntent;
                                                    } else {
                                                        // Plays the default sound and sets the same title,
                                                        // text, icons, color and number as the API 26 path.
                                                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(CyNotificationReceiverJobService.this).setDefaults(Notification.DEFAULT_SOUND)
                                                                .setContentTitle(strTitle)
                                                                .setContentText(strMessage)
                                                                .setWhen(System.currentTimeMillis());

                                                        if (strMessageExtended != null && !strMessageExtended.isEmpty())
                                                            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                                                                    .bigText(strMessageExtended));

                                                        if (kLargeNotificationIcon != null)
                                                            notificationBuilder.setLargeIcon(kLargeNotificationIcon);

                                                        if (iDrawableSmallIconId != 0)
                                                            notificationBuilder.setSmallIcon(iDrawableSmallIconId);

                                                        if (iLightColor != 0)
                                                            notificationBuilder.setColor((int) iLightColor);

                                                        if (iNumberOfNotifications > 1) {
                                                            notificationBuilder.setNumber(iNumberOfNotifications);
                                                        }

                                                        // When more than one stored record holds a message,
                                                        // the number becomes the count of such records and
                                                        // the expanded text lists them, replacing any
                                                        // "longMessage" style set above. Example: records
                                                        // "1|A" and "2|B" give number 2 and text "- A\n-
                                                        // B\n".
                                                        String strBigMessage = "";
                                                        Vector<String> kNotificationsMessages = GetAllNotificationMessages();
                                                        if (kNotificationsMessages.size() > 1) {
                                                            notificationBuilder.setNumber(kNotificationsMessages.size());
                                                            Iterator<String> iterator = kNotificationsMessages.iterator();
                                                            while (iterator.hasNext()) {
                                                                strBigMessage = strBigMessage + iterator.next() + "\n";
                                                            }
                                                        }

                                                        if (strBigMessage.length() > 0)
                                                            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                                                                    .bigText(strBigMessage));

                                                        notification = notificationBuilder.build();
                                                        notification.flags |= Notification.FLAG_AUTO_CANCEL;

                                                        // On this path the press and delete intents come
                                                        // from CyNotificationTypes and are delivered as
                                                        // broadcasts rather than as service starts.
                                                        Intent kGCMNotificationPressIntent = CyNotificationTypes.GetPressedNotificationIntent(CyNotificationReceiverJobService.this);
                                                        kGCMNotificationPressIntent.putExtra("notType", CyNotificationReceiverService.NOTIFICATION_PRESSED);
                                                        kGCMNotificationPressIntent.putExtra("id", iNotificationId);
                                                        kGCMNotificationPressIntent.putExtra("intentAction", CyNotificationTypes.GetPressedNotificationIntentName(CyNotificationReceiverJobService.this));
                                                        kGCMNotificationPressIntent.putExtra("pushNotificationsData", strPushNotificationsData);
                                                        PendingIntent kGCMPendingNotificationPressIntent = PendingIntent.getBroadcast(CyNotificationReceiverJobService.this,
                                                                iNotificationId,
                                                                kGCMNotificationPressIntent,
                                                                PendingIntent.FLAG_ONE_SHOT + PendingIntent.FLAG_UPDATE_CURRENT
                                                                        + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));
                                                        notification.contentIntent = kGCMPendingNotificationPressIntent;

                                                        Intent kGCMNotificationDeleteIntent = CyNotificationTypes.GetDeletelNotificationIntent(CyNotificationReceiverJobService.this);
                                                        kGCMNotificationDeleteIntent.putExtra("notType", CyNotificationReceiverService.NOTIFICATION_DELETED);
                                                        kGCMNotificationDeleteIntent.putExtra("id", iNotificationId);
                                                        PendingIntent kGCMPendingNotificationDeleteIntent = PendingIntent.getBroadcast(CyNotificationReceiverJobService.this,
                                                                CyNotificationReceiverService.NOTIFICATION_DELETED,
                                                                kGCMNotificationDeleteIntent,
                                                                PendingIntent.FLAG_ONE_SHOT
                                                                        + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));
                                                        notification.deleteIntent = kGCMPendingNotificationDeleteIntent;
                                                    }

                                                    NotificationManager notificationManager = (NotificationManager) CyNotificationReceiverJobService.this.getSystemService(NOTIFICATION_SERVICE);
                                                    // Posting with the same id replaces an earlier
                                                    // notification for that id instead of adding a
                                                    // second one.
                                                    notificationManager.notify(iNotificationId, notification);
                                                }
                                            }
                                        }
                                    }
								}
							}
						}
					}
				}
			}

            // Finish the job when started by the scheduler, otherwise stop the service
            if(m_kStartJobParameters != null)
                jobFinished(m_kStartJobParameters, false /* don't need reschedule */);
            else
                CyNotificationReceiverJobService.this.stopSelf();
		}
	}

    /**
     * Encodes a counter record as the count, a "|" and the message; for example (3, "Hi") gives
     * "3|Hi" and (0, "") gives "0|".
     */
    private String CreateTokensForNotification(int iNumber, String strMessage)
    {
        String strTokens = "";
        strTokens += iNumber +
                "|" + strMessage;
        return strTokens;
    }

    /**
     * Collects, in id order, the message of every record whose count is above 0, each prefixed
     * with "- "; only the pre-26 builder uses the result.
     */
    private Vector<String> GetAllNotificationMessages()
    {
        Vector<String> kNotificationsMessages = new Vector<String>();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int iNotificationId = 0;
        // Ids run from 0 to CyNotificationsManager.s_iTotalNotifications inclusive; records with
        // higher ids are not read.
        for(iNotificationId=0; iNotificationId <= CyNotificationsManager.s_iTotalNotifications; iNotificationId++)
        {
            String strStoredMessages = preferences.getString("sharedPrefsNotificationsType" + iNotificationId, "0");

            StringTokenizer tokenStoredMessages = new StringTokenizer(strStoredMessages, "|");
            int iStoredMessagesLength = tokenStoredMessages.countTokens();
            if(iStoredMessagesLength > 0)
            {
                int iNumberOfNotifications = Integer.parseInt(tokenStoredMessages.nextToken());
                // Only the first token after the count is read, so a message containing "|"
                // contributes its text up to that character; for example "1|a|b" gives "- a".
                if(iNumberOfNotifications > 0 && tokenStoredMessages.hasMoreTokens())
                {
                    String strMessage = tokenStoredMessages.nextToken();
                    // A null message was stored as the literal "null" by
                    // CreateTokensForNotification, so that text is filtered out here.
                    if(strMessage != null && strMessage.length() > 0 && strMessage.compareTo("null") != 0)
                        kNotificationsMessages.add("- " + strMessage);
                }
            }
        }
        return kNotificationsMessages;
    }

    /**
     * Resets every record in the id range to "0|", which reads back as count 0 with no message,
     * and writes them all in one commit.
     */
    private void ClearAllNotificationMessages()
    {
        // Same monitor as the fired branch's counter update, so a reset never lands between
        // another task's read and write of a counter.
        synchronized (this)
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();
            int iNotificationId = 0;
            for (iNotificationId = 0; iNotificationId <= CyNotificationsManager.s_iTotalNotifications; iNotificationId++) {
                sharedPreferencesEditor.putString("sharedPrefsNotificationsType" + iNotificationId, CreateTokensForNotification(0, ""));
            }
            sharedPreferencesEditor.commit();
        }
    }

    /**
     * Writes one string preference synchronously with commit, logging the name and value first.
     */
    private void storeValueOnSharedPreferences(String strValueName, String strValue)
    {
        CyDebug.i(TAG, "storeValueOnSharedPreferences valueName: [" + strValueName + "] value = [" + strValue + "]");
        SharedPreferences kSharedPreferences = PreferenceManager.getDefaultSharedPreferences(CyNotificationReceiverJobService.this);
        SharedPreferences.Editor sharedPreferencesEditor = kSharedPreferences.edit();
        sharedPreferencesEditor.putString(strValueName, strValue);
        sharedPreferencesEditor.commit();
    }
}
