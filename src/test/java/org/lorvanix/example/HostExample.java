package org.lorvanix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreStandIn;
import com.calranor.crosspromolibtool.CrossPromoNative;
import com.calranor.orion.monetisationcore.MonetisationEvents;
import com.calranor.orion.monetisationcore.billing.GoogleBillingService;
import com.calranor.orion.privacycore.PrivacyCore;
import com.calranor.orion.privacycore.PrivacyCoreEvents;
import com.calranor.unity.CWebViewPluginInterfaceUnity;
import com.calranor.webview.CWebviewActivity;
import com.calranor.webview.CWebviewWrapper;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import nativelayer.NativeLayer;
import nativelayer.ShadowCyStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.lorvanix.CoreLib.Utils.CyAlertDialog;
import org.lorvanix.GameLib.Managers.CyAndroidPermissionsManager;
import org.lorvanix.GameLib.Notifications.CyNotificationsManager;
import org.lorvanix.GameLib.Utils.CyGameCenter;
import org.lorvanix.StoreLib.CyStoreLibUnity;
import org.lorvanix.StoreLib.Store.CyStore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import servers.HoustonServer;
import ubisoft.mobile.HTTPRequest;

// The host's part: Android starts the game's activity, then Unity and the native layer call the plug-ins' entry
// points; what reaches the game (the native layer and Unity's game objects) is printed.
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private static void print(String area) {
        System.out.println("== " + area);
        NativeLayer.Calls().forEach(call -> System.out.println("native  <- " + call));
        UnityPlayer.sentMessages.forEach(message -> System.out.println("unity   <- " + message));
        NativeLayer.Clear();
        UnityPlayer.sentMessages.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(CyUnityActivity.class).setup().get();
        System.out.println("game activity started: " + CyUnityActivity.s_pGameActivity.getLocalClassName());

        // a text-entry dialog, answered with OK
        CyAlertDialog.Initialise();
        CyAlertDialog.Show(1, 1, "Name", "Your name?", "OK", "Cancel", "", "", false, false, false, true);
        Robolectric.buildActivity(CyAlertDialog.class, shadowOf(game).getNextStartedActivity()).create();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog shown: " + dialog.isShowing());
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText("Lorvan");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        print("dialog");

        // a permission request, granted by the user
        CyAndroidPermissionsManager permissions = new CyAndroidPermissionsManager();
        permissions.Initialise();
        permissions.RequestPermission(Manifest.permission.CAMERA);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0});
        ReflectionHelpers.callInstanceMethod(Activity.class, game, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 8192), ClassParameter.from(Intent.class, answer));
        print("permissions");

        // the store round: a catalogue of two products on the Play store stand-in, one bought without paying
        PlayStoreStandIn.AddProduct("gems", BillingClient.ProductType.INAPP, 990000, "EUR");
        PlayStoreStandIn.AddProduct("noads", BillingClient.ProductType.INAPP, 2990000, "USD");
        ShadowCyStore.s_consumableProducts.add("gems");
        CyStoreLibUnity.UnityInitialiseStatics();
        CyStore store = new CyStore();
        store.Initialise("base64key");
        store.AddItemToGetDetails("gems");
        store.AddItemToGetDetails("noads");
        store.ProcessAsyncInitialisation();
        idle();
        store.RequestProductsDetails();
        System.out.println("price of gems: " + store.GetItemPrice("gems"));
        store.BuyFeature("gems");
        idle();
        System.out.println("noads purchased: " + store.GetIsItemPurchased("noads"));
        store.Deinitialise();
        print("store");

        // monetisationcore: C# drives the Google billing service; its events are printed as they come
        System.out.println("== billing");
        GoogleBillingService billing = new GoogleBillingService(csharp(MonetisationEvents.class));
        billing.initialise(game, 42, "en", false);
        idle();
        billing.queryInventory(List.of("gems", "noads"));
        idle();
        billing.purchaseProduct("gems");
        idle();
        System.out.println("store available: " + billing.isStoreAvailable());
        billing.finalise();

        // GameLib: the native layer schedules a notification and initialises the game centre
        CyNotificationsManager.PreInitialise();
        new CyNotificationsManager().Initialise();
        CyNotificationsManager.SetNotificationChannel("news", "News", "", "", false, true, false, 0, false, 3, 1);
        CyNotificationsManager.ScheduleLocalNotification(3600, "daily", "Your reward is waiting", "Collect", "news");
        for (JobInfo job : ((JobScheduler) game.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            System.out.println("job " + job.getId() + " in " + job.getMinLatencyMillis() / 1000 + "s: " + job.getExtras().getString("message"));
        }
        new CyGameCenter().Initialize();
        for (int i = 0; i < 500 && NativeLayer.Calls().stream().noneMatch(call -> call.startsWith("CyGameCenter")); i++) {
            Thread.sleep(10);
            idle();
        }
        print("notifications and game centre");

        // cross promotion: the native layer sets the activity and asks whether the server's promotions are newer
        CrossPromoNative crossPromo = CrossPromoNative.getInstance();
        crossPromo.SetActivity(game, "google", "MyGame", "1.0", "{\"level\":5}", "en", "US");
        System.out.println("promotions in " + crossPromo.getFilePath() + ", query " + crossPromo.getURLParams("MyGame"));
        System.out.println("new data: " + crossPromo.IsNewDataAvailable("Tue, 01 Dec 2026 10:00:00 GMT"));
        print("cross promotion");

        // web view: Unity opens a page through the wrapper; Android starts the activity; the user presses back
        CWebviewWrapper webview = new CWebviewWrapper();
        webview.Init(new CWebViewPluginInterfaceUnity("Promo"), false, "Bridge");
        webview.registerURLScheme("exit");
        webview.LoadURL("https://promo.example/index.html");
        Intent page = shadowOf(game).getNextStartedActivity();
        System.out.println("started " + page.getComponent().getShortClassName() + " for " + page.getStringExtra("url"));
        Robolectric.buildActivity(CWebviewActivity.class, page).setup().get().onBackPressed();
        idle();
        print("web view");

        // an HTTP request from the game, to the Houston stand-in that the game's own URL reaches
        HoustonServer.Start();
        HoustonServer.s_subscriptions.put("google/player1", "[\"vip\"]");
        HTTPRequest request = new HTTPRequest("https://purchase-api.example/games/42/subscriptions/google/player1",
                // Unity reads the response's fields as JNI does, whatever their access
                (result, response) -> System.out.println("http    <- " + result + " " + ReflectionHelpers.getField(response, "httpcode")
                        + " " + new String((byte[]) ReflectionHelpers.getField(response, "content"))));
        request.start().join();

        // privacycore: C# initialises the privacy core offline for a player in France, then asks it
        System.out.println("== privacy");
        PrivacyCore privacy = new PrivacyCore(game, csharp(PrivacyCoreEvents.class), false);
        privacy.Initialize("", "", 0, "", "FR", true);
        privacy.SetUserAge(20);
        System.out.println("regulation: " + privacy.GetUserRegulation() + ", privacy policy: " + privacy.GetLegalUrl("PrivacyPolicyUrl")
                + ", title: " + privacy.GetTranslation("en", "GB", "PrivacyTitle") + ", consent: " + privacy.GetIsConsent()
                + ", features: " + Arrays.toString(privacy.GetFeaturesAllowed()));
    }

    // C#'s side of an events interface: prints each event as it comes
    private static <T> T csharp(Class<T> events) {
        return events.cast(Proxy.newProxyInstance(events.getClassLoader(), new Class<?>[]{events},
                (proxy, method, args) -> { System.out.println("csharp  <- " + method.getName() + Arrays.toString(args)); return null; }));
    }
}
