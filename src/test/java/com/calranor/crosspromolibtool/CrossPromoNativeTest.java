package com.calranor.crosspromolibtool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Timer;

import nativelayer.NativeLayer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoNativeTest {
    private static final String CONTENT = "{\"isThereContentToDisplay\":true,\"cpedata\":{\"seen\":1},\"version\":\"2.4\","
            + "\"width\":\"80\",\"height\":\"60\",\"position\":\"18\",\"InterstitialID\":\"42\"}";
    private Activity game;
    private CrossPromoNative crossPromo;
    private String dataPath;

    // the native layer's set-up: a fresh instance on the game's activity, with game parameters holding a '$'
    @Before
    public void setActivity() {
        NativeLayer.Clear();
        ReflectionHelpers.setStaticField(CrossPromoNative.class, "m_instance", null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        crossPromo = CrossPromoNative.getInstance();
        crossPromo.SetActivity(game, "google", "MyGame", "1.2", "{\"level\":5,\"coins\":\"$100\",\"path\":\"a\\\\b\"}", "en", "US");
        dataPath = crossPromo.getFilePath() + "/data/";
    }

    @After
    public void stopTimer() {
        Timer timer = ReflectionHelpers.getField(crossPromo, "m_timer");
        if (timer != null) timer.cancel();
    }

    private File write(String name, String content) throws Exception {
        File file = new File(dataPath, name);
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(content);
        }
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView webView() {
        return ReflectionHelpers.getField(crossPromo, "m_webView");
    }

    // shows the interstitial: the page loads, reports its content, then answers display()
    private WebViewClient showInterstitial() throws Exception {
        write("interstitial.html", "<script>var params = __GAME_PARAMS__; var cpe = __CPEDATA__;</script>");
        crossPromo.showWebview(CrossPromoNative.CPContentTypes_INTERSTITIAL);
        idle();
        WebView page = webView();
        shadowOf(page).getWebViewClient().onPageFinished(page, "file://" + dataPath);
        assertEquals("javascript:window.MyHandler.setResult(isThereContentToDisplay());", shadowOf(page).getLastLoadedUrl());
        JavaScriptHandler handler = (JavaScriptHandler) shadowOf(page).getJavascriptInterface("MyHandler");
        handler.setResult(CONTENT);
        idle();
        assertEquals("javascript:window.MyHandler.updateParamsOnDisplay(display());", shadowOf(page).getLastLoadedUrl());
        handler.updateParamsOnDisplay("{\"displaying\":true,\"cpedata\":{\"seen\":2}}");
        PopupWindow popup = ReflectionHelpers.getField(crossPromo, "m_popUp");
        assertTrue(popup.isShowing());
        return shadowOf(page).getWebViewClient();
    }

    @Test
    public void downloadDecisions() throws Exception {
        JSONObject params = ReflectionHelpers.getField(crossPromo, "m_gameParam");
        assertEquals(0, params.getLong("__INSTALL_DAYS__"));
        assertEquals(0, params.getLong("__RETENTION__"));
        assertEquals("https://cp-mob.example/?product=My+Game&language=en&country=US", crossPromo.getURLParams("My Game"));

        String info = write("info.json", "{\"filenames\":\"https://cdn.example/cp-7.zip\",\"filesize\":2048}").getPath();
        assertTrue(crossPromo.shouldDownload(info));
        crossPromo.updateZipDownloadURL(crossPromo.getZipDownloadURL(info));
        assertFalse(crossPromo.shouldDownload(info));
        assertEquals(2048, (int) crossPromo.getZipSizeOnServer(info));
        ShadowStatFs.registerStats(game.getFilesDir(), 1000, 1000, 1000);
        assertTrue(crossPromo.checkSpaceAvailable("2048"));
        assertFalse(crossPromo.checkSpaceAvailable("4000000"));
        assertTrue(crossPromo.copyDefaultZip(crossPromo.getFilePath() + "/data.zip"));
        assertEquals(List.of("CrossPromoNative.shouldDownloadCallbackNative(, https://cdn.example/cp-7.zip, true)",
                "CrossPromoNative.shouldDownloadCallbackNative(https://cdn.example/cp-7.zip, https://cdn.example/cp-7.zip, false)"),
                NativeLayer.Calls());
    }

    @Test
    public void newDataIsThatOfALaterServerDate() {
        assertTrue(crossPromo.IsNewDataAvailable("Tue, 01 Dec 2026 10:00:00 GMT"));
        crossPromo.SetFileModificationTime("Tue, 01 Dec 2026 10:00:00 GMT");
        assertTrue(crossPromo.IsNewDataAvailable("Wed, 02 Dec 2026 10:00:00 GMT"));
        assertFalse(crossPromo.IsNewDataAvailable("Mon, 30 Nov 2026 10:00:00 GMT"));
        assertEquals("CrossPromoNative.shouldDownloadCallbackNative(NONE, Tue, 01 Dec 2026 10:00:00 GMT, true)", NativeLayer.Calls().get(0));
    }

    @Test
    public void refreshIsAskedManuallyOrByTheTimer() throws Exception {
        crossPromo.fetchDataManuallyNative();
        assertEquals(List.of("CrossPromoNative.fetchDataOnIntervalPassedNative()"), NativeLayer.Calls());
        NativeLayer.Clear();
        ReflectionHelpers.setField(crossPromo, "m_lastUpdate", 0L);
        crossPromo.SetUpdateTimeIntervalNative(1);
        for (int i = 0; i < 300 && NativeLayer.Calls().isEmpty(); i++) Thread.sleep(10);
        assertEquals(List.of("CrossPromoNative.fetchDataOnIntervalPassedNative()"), NativeLayer.Calls());
    }

    @Test
    public void interstitialWithContentIsShownAndClosedByExit() throws Exception {
        WebViewClient client = showInterstitial();
        String page = shadowOf(webView()).getLastLoadDataWithBaseURL().data;
        JSONObject params = new JSONObject(page.substring(page.indexOf("params = ") + 9, page.indexOf("; var cpe")));
        assertEquals("$100", params.getString("coins"));
        assertEquals("a\\b", params.getString("path"));
        assertEquals(List.of("CrossPromoNative.trackCrossPromoActionCallBack(open://, 2, 42)",
                "CrossPromoNative.interstitialOpenedCallback(42)"), NativeLayer.Calls());

        NativeLayer.Clear();
        assertTrue(client.shouldOverrideUrlLoading(webView(), "exit://"));
        idle();
        assertEquals(List.of("CrossPromoNative.trackCrossPromoActionCallBack(exit://, 2, 42)",
                "CrossPromoNative.interstitialClosedCallback(42)"), NativeLayer.Calls());
        assertNull(webView());

        // the game's activity ends with no refresh interval set: the instance is released
        crossPromo.onActivityDestroyed(game);
        assertNotSame(crossPromo, CrossPromoNative.getInstance());
    }

    @Test
    public void actionsInsideAPromotion() throws Exception {
        showInterstitial().shouldOverrideUrlLoading(webView(), "ingamelocation://shop");
        assertTrue(NativeLayer.Calls().toString(), NativeLayer.Calls().contains("CrossPromoNative.inGameLocationTriggeredCallback(shop)"));
        assertTrue(NativeLayer.Calls().contains("CrossPromoNative.interstitialClosedCallback(42)"));

        NativeLayer.Clear();
        idle();
        showInterstitial().shouldOverrideUrlLoading(webView(), "https://games.example/new");
        assertTrue(NativeLayer.Calls().contains("CrossPromoNative.interstitialContinuedToURLCallback(https://games.example/new)"));
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://games.example/new", view.getDataString());
    }

    @Test
    public void missingOrEmptyPromotionSendsTheError() throws Exception {
        crossPromo.showWebview(CrossPromoNative.CPContentTypes_INTERSTITIAL);
        idle();
        assertEquals(List.of("CrossPromoNative.showErrorCallback(2)"), NativeLayer.Calls());

        NativeLayer.Clear();
        write("interstitial.html", "<script></script>");
        crossPromo.showWebview(CrossPromoNative.CPContentTypes_INTERSTITIAL);
        idle();
        ((JavaScriptHandler) shadowOf(webView()).getJavascriptInterface("MyHandler")).setResult("{\"isThereContentToDisplay\":false,\"cpedata\":{}}");
        idle();
        assertEquals(List.of("CrossPromoNative.showErrorCallback(2)"), NativeLayer.Calls());

        // the page can't be set up (no app version to put in it): the error is sent, and the next request is served
        NativeLayer.Clear();
        crossPromo.SetActivity(game, "google", "MyGame", null, "{}", "en", "US");
        crossPromo.showWebview(CrossPromoNative.CPContentTypes_INTERSTITIAL);
        idle();
        crossPromo.showWebview(CrossPromoNative.CPContentTypes_INTERSTITIAL);
        idle();
        assertEquals(List.of("CrossPromoNative.showErrorCallback(2)", "CrossPromoNative.showErrorCallback(2)"), NativeLayer.Calls());
    }
}
