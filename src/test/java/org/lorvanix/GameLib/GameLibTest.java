package org.lorvanix.GameLib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.stream.Collectors;

import nativelayer.NativeLayer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.lorvanix.GameLib.Notifications.CyGcmListenerService;
import org.lorvanix.GameLib.Notifications.CyNotificationReceiverJobService;
import org.lorvanix.GameLib.Notifications.CyNotificationsManager;
import org.lorvanix.GameLib.Utils.CyGameCenter;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameLibTest {
    private static final String PRESSED = "org.lorvanix.LorvanixLib.intent.action.PRESSED_NOTIFICATION";
    private ActivityController<CyUnityActivity> game;
    private Application app;
    private JobScheduler jobs;
    private NotificationManager notifications;
    private SharedPreferences prefs;

    @Before
    public void startGame() {
        NativeLayer.Clear();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(CyUnityActivity.class).setup();
        jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("androidResSmallIconName", "notification_small_icon")
                .putString("androidDefaultNotificationsChannel", "news").commit();
        new CyNotificationsManager().Initialise();
        CyNotificationsManager.SetNotificationChannel("news", "News", "What is new", "", false, true, false, 0, false,
                NotificationManager.IMPORTANCE_DEFAULT, Notification.VISIBILITY_PUBLIC);
    }

    @After
    public void stop() {
        AdvertisingIdClient.s_limitAdTracking = false;
    }

    private static void awaitWorker() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("UbiNotificationReceiverService")) {
                thread.join(10000);
            }
        }
    }

    // Android runs the scheduled job: the job service with the job's parameters (Android 15's constructor; the
    // instrumented class also has a no-argument one, which would leave the extras null)
    private void runJob(JobInfo job) throws Exception {
        Constructor<JobParameters> constructor = JobParameters.class.getConstructor(IBinder.class, String.class, int.class,
                PersistableBundle.class, Bundle.class, ClipData.class, int.class, boolean.class, boolean.class, boolean.class,
                Uri[].class, String[].class, Network.class);
        Robolectric.buildService(CyNotificationReceiverJobService.class).create().get().onStartJob(constructor.newInstance(
                null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        awaitWorker();
    }

    // the user taps the notification: Android starts what its content intent names
    private Intent tap(Notification notification) throws Exception {
        Intent pressed = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildService(CyNotificationReceiverJobService.class, pressed).create().startCommand(0, 1);
        awaitWorker();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void preInitialiseAndRegistrationReachTheNativeLayer() {
        CyNotificationsManager.PreInitialise();
        CyNotificationsManager.PreInitialise();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = NativeLayer.Calls();
        assertEquals("CyNotificationsManager.onNativeInit(CyNotificationsManager)", calls.get(0));
        assertTrue(calls.toString(), calls.get(1).matches("CyNotificationsManager.StorePushNotificationInfo\\(\\S+:APA91\\w+, 1.0\\)"));
        assertEquals(2, calls.size());
    }

    @Test
    public void gameCentreSendsTheMarketingIdOrNotAvailable() throws InterruptedException {
        CyGameCenter gameCenter = new CyGameCenter();
        gameCenter.Initialize();
        String marketingId = awaitNativeCalls("CyGameCenter", 1).get(0);
        assertTrue(marketingId, marketingId.matches("CyGameCenter.onDeviceMarketingIDReceived\\([0-9a-f-]{36}\\)"));
        assertFalse(gameCenter.GetIsAuthenticatedOnGameServices());
        assertFalse(gameCenter.IsGameServicesAvailable());
        gameCenter.Deinitialize();

        NativeLayer.Clear();
        AdvertisingIdClient.s_limitAdTracking = true;
        gameCenter.Initialize();
        awaitNativeCalls("CyGameCenter", 1);
        Thread.sleep(200);
        // sent once, by the task's result
        assertEquals(List.of("CyGameCenter.onDeviceMarketingIDReceived(NotAvailable)"), awaitNativeCalls("CyGameCenter", 1));
        gameCenter.Deinitialize();
    }

    // runs the main looper until the native layer has received that many calls of the class
    private static List<String> awaitNativeCalls(String nativeClass, int count) {
        long end = System.currentTimeMillis() + 10000;
        List<String> calls;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            calls = NativeLayer.Calls().stream().filter(call -> call.startsWith(nativeClass + ".")).collect(Collectors.toList());
        } while (calls.size() < count && System.currentTimeMillis() < end);
        return calls;
    }

    @Test
    public void localNotificationIsShownWhilePausedCancelledAndTapped() throws Exception {
        assertEquals("News", notifications.getNotificationChannel("news").getName());
        CyNotificationsManager.ScheduleLocalNotification(60, "daily", "Your reward is waiting", "Collect", "news");
        CyNotificationsManager.ScheduleLocalNotification(120, "weekly", "A new week", "Play", "news");
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertEquals(2, pending.size());
        assertNotEquals(pending.get(0).getId(), pending.get(1).getId());
        JobInfo daily = pending.get(0).getExtras().getString("sku").equals("daily") ? pending.get(0) : pending.get(1);
        JobInfo weekly = pending.get(0) == daily ? pending.get(1) : pending.get(0);
        assertEquals(60000, daily.getMinLatencyMillis());

        game.pause();
        runJob(daily);
        runJob(weekly);
        Notification shown = shadowOf(notifications).getNotification(daily.getId());
        assertEquals("Your reward is waiting", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("news", shown.getChannelId());

        // each notification's tap reports its own id
        Intent opened = tap(shadowOf(notifications).getNotification(weekly.getId()));
        assertEquals(CyUnityActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(weekly.getId(), opened.getIntExtra(PRESSED, -1));
        assertEquals("local", prefs.getString("androidOpenedBy", ""));

        // the app restarts: cancelling still reaches the jobs scheduled before
        new CyNotificationsManager().Deinitialise();
        CyNotificationsManager.CancelScheduledLocalNotification("weekly");
        CyNotificationsManager.CancelScheduledLocalNotification("daily");
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        assertNull(shadowOf(notifications).getNotification(daily.getId()));
    }

    @Test
    public void notificationIsNotShownWhileTheGameRuns() throws Exception {
        CyNotificationsManager.ScheduleLocalNotification(60, "daily", "Your reward is waiting", "Collect", "news");
        runJob(jobs.getAllPendingJobs().get(0));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void pushMessageWithAMessageBecomesANotification() throws Exception {
        CyGcmListenerService push = Robolectric.buildService(CyGcmListenerService.class).create().get();
        Bundle empty = new Bundle();
        empty.putString("offer", "gems");
        push.onMessageReceived("sender", empty);
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        Bundle message = new Bundle();
        message.putString("title", "\"Sale\"");
        message.putString("message", "Gems at half price");
        push.onMessageReceived("sender", message);
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals("\"Sale\"", new JSONObject(job.getExtras().getString("pushNotificationsData")).getString("title"));
        game.pause();
        runJob(job);
        Notification shown = shadowOf(notifications).getNotification(job.getId());
        assertEquals("\"Sale\"", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gems at half price", shown.extras.getString(Notification.EXTRA_TEXT));
        tap(shown);
        assertEquals("push", prefs.getString("androidOpenedBy", ""));
    }

    @Test
    public void nothingIsScheduledWhenNotificationsAreDisabled() {
        prefs.edit().putString("sharedPrefsNotificationsEnabled", "0").commit();
        CyNotificationsManager.ScheduleLocalNotification(60, "daily", "Your reward is waiting", "Collect", "news");
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }
}
