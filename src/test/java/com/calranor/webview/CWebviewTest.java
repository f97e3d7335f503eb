package com.calranor.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import com.calranor.unity.CWebViewPluginInterfaceUnity;
import com.calranor.utils.ToastInterface;
import com.unity3d.player.UnityPlayer;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CWebviewTest {
    private static final String PROMOTION = "{\"isThereContentToDisplay\":true,\"promotionID\":\"P7\",\"cpedata\":{\"campaign\":\"spring\"}}";
    private Activity game;
    private CWebviewWrapper wrapper;
    private Activity page;
    private WebView webView;

    @Before
    public void openPage() {
        UnityPlayer.sentMessages.clear();
        game = Robolectric.buildActivity(CyUnityActivity.class).setup().get();
        wrapper = new CWebviewWrapper();
        wrapper.Init(new CWebViewPluginInterfaceUnity("Promo"), false, "Bridge");
        for (String scheme : List.of("exit", "back", "ubijs", "ints", "market"))
            wrapper.registerURLScheme(scheme);
    }

    // Unity loads the page; Android starts the activity that the wrapper asked for, and the page loads
    private void load(String deferredJs) {
        if (deferredJs != null)
            wrapper.EvaluateJSWithUnityCallback(deferredJs, "cb", "CallFromJS", "ubijs://d");
        wrapper.LoadURL("https://promo.example/index.html");
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(732, started.requestCode);
        assertEquals("Promo", started.intent.getStringExtra("gameObject"));
        page = Robolectric.buildActivity(CWebviewActivity.class, started.intent).setup().get();
        webView = find((ViewGroup) page.getWindow().getDecorView());
        assertEquals("https://promo.example/index.html", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://promo.example/index.html");
    }

    private static WebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            WebView found = child instanceof WebView ? (WebView) child : child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) return found;
        }
        return null;
    }

    // the page navigates to a URL
    private void navigate(String url) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String encode(String json) throws Exception {
        return URLEncoder.encode(json, "utf-8");
    }

    // the result the game object received when the page closed
    private String result() throws Exception {
        assertEquals(1, UnityPlayer.sentMessages.size());
        String sent = UnityPlayer.sentMessages.get(0);
        assertTrue(sent, sent.startsWith("Promo.CallFromJS(result://"));
        return URLDecoder.decode(sent.substring("Promo.CallFromJS(result://".length(), sent.length() - 1), StandardCharsets.UTF_8);
    }

    @Test
    public void promotionWithContentIsDisplayedUntilExit() throws Exception {
        load(null);
        navigate("ubijs://i" + encode(PROMOTION));
        assertEquals("window.location = 'ubijs://d' + encodeURIComponent(display());", shadowOf(webView).getLastEvaluatedJavascript());
        navigate("ubijs://d" + encode("{\"displaying\":true,\"cpedata\":{\"campaign\":\"spring\"}}"));
        assertFalse(page.isFinishing());

        navigate("exit://");
        assertTrue(page.isFinishing());
        assertEquals("{\"isThereContentToDisplay\":true,\"promotionID\":\"P7\",\"cpedata\":{\"campaign\":\"spring\"}}", result());
    }

    @Test
    public void promotionNotDisplayedClosesWithAnError() throws Exception {
        load("encodeURIComponent(display());");
        navigate("ubijs://i" + encode(PROMOTION));
        // the page's display() answers through the script's result
        shadowOf(webView).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("\"" + encode("{\"displaying\":false,\"cpedata\":{}}") + "\"");
        assertTrue(page.isFinishing());
        assertEquals("{\"isThereContentToDisplay\":true,\"promotionID\":\"P7\",\"error\":\"Do not display the promotion\",\"cpedata\":{}}", result());
    }

    @Test
    public void backGoesBackOrCloses() throws Exception {
        load(null);
        shadowOf(webView).setCanGoBack(true);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://promo.example/page2.html");
        navigate("back://");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://promo.example/index.html");
        navigate("back://");
        assertTrue(page.isFinishing());
    }

    @Test
    public void otherLinksOpenInTheWebViewOrCloseWithTheUrlToOpen() throws Exception {
        load(null);
        navigate("ints://shop.example/ints/offer.html");
        assertEquals("https://shop.example/ints/offer.html", shadowOf(webView).getLastLoadedUrl());
        navigate("market://details?id=org.other");
        assertTrue(page.isFinishing());
        assertEquals("{\"isThereContentToDisplay\":false,\"promotionID\":\"null\",\"urlToOpen\":\"market:\\/\\/details?id=org.other\",\"cpedata\":null}", result());
    }

    @Test
    public void pageMessagesThroughTheJsInterfaceAreHandled() throws Exception {
        load(null);
        Object bridge = shadowOf(webView).getJavascriptInterface("Bridge");
        bridge.getClass().getMethod("call", String.class).invoke(bridge, "exit://");
        assertTrue(page.isFinishing());
    }

    // Unity's activity, noting the sub-activity it is asked to finish
    public static class UnityActivity extends Activity {
        int finishedRequestCode = -1;

        @Override
        public void finishActivity(int requestCode) {
            finishedRequestCode = requestCode;
        }
    }

    @Test
    public void destroyFinishesTheWebViewActivity() {
        UnityActivity unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
        UnityPlayer.currentActivity = unity;
        wrapper.Destroy();
        assertEquals(732, unity.finishedRequestCode);
    }

    @Test
    public void toastShowsTheTextForTheLengthAsked() {
        ToastInterface.makeToast(game, "Saved", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        ToastInterface.makeToast(game, "Hi", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
