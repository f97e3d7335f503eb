/*
 * Runs a cross-promotion overlay for one Android activity, with the page content read from a
 * locally stored HTML file for the current content type (more-games, interstitial or banner). One
 * shared instance holds app, locale, screen and launch-age data and fills placeholder tokens in
 * the page with it. The page is loaded in a WebView twice over: first to ask whether it has
 * anything to show, then, inside a popup window, to ask it to display. Control runs from
 * showWebview through CheckHtmlContent and fetchWebviewParams; javascriptCallFinished and
 * displayJSCallFinished take the page's JSON answers, showWebviewRunnable shows the popup, and
 * removeWebview tears it down, while m_isComputingDisplay blocks a new show or a removal during
 * that chain. Other methods manage downloaded data through shared preferences, JSON info files,
 * free-space checks and folder deletion, and results go out through native callbacks.
 */
package com.calranor.crosspromolibtool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept as one shared instance and registered as the application's lifecycle listener, so it hears
 * every activity's events but acts only on those of m_currentActivity. The lint warning for
 * enabling JavaScript is suppressed because both the promo WebView and the external WebView turn
 * JavaScript on.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CrossPromoNative implements Application.ActivityLifecycleCallbacks
{
    private static final String TAG = "CrossPromoNative";

    /**
     * Screen density in dots per inch, read once in SetActivity from the default display and
     * injected into the page as __SCREENDPI__.
     */
    private int m_dpi = 0;
    /**
     * Display rotation index (0 to 3) read in injectHTMLParameter; it is multiplied by 90 before
     * injection, so rotation index 1 is sent to the page as 90 degrees.
     */
    private int m_orientation = 0;

    public static final boolean DEBUG_CROSSPROMO = false;

    public static void printCrossPromoLogs(String tag, String msg)
    {
    }

    private void printCrossPromoLogs_LongMsg(String msg)
    {
    }


    /**
     * Library version string, injected as __CPLIB_VERSION__ so the page can see which native side
     * loaded it.
     */
    public static final String VERSION = "2.5";

    /**
     * Shared instance, created lazily by getInstance and set back to null in onActivityDestroyed
     * so that the next getInstance builds a fresh one.
     */
    private static CrossPromoNative m_instance = null;
    /**
     * Activity whose window hosts the popups and whose UI thread runs all view work. SetActivity
     * sets it, onActivityDestroyed clears it, and most methods here dereference it without a null
     * check, so SetActivity must come first.
     */
    public static Activity m_currentActivity = null;

    /**
     * Last ID the page reported for each content type in SetWebViewParams; passed as text to the
     * opened, closed and tracking callbacks. Each starts as "1" until a page reports its own.
     */
    private static String m_interstitialID = "1";
    private static String m_moreGamesID = "1";
    private static String m_bannerID = "1";
    private static String m_store = "google";
    private static String m_language = null;
    private static String m_country = null;
    private static String m_appName = null;
    private static String m_appVersion = null;
    /**
     * Whole days since first launch and since the previous launch, computed by
     * calculateStaticGameData and added to the game params as defaults.
     */
    private static long m_daysSinceInstall = 0;
    private static long m_daysSinceLastlaunch = 0;
    /**
     * JSON text the page hands back under the key cpedata; it is written to preferences under
     * CPEDataKey and injected again as __CPEDATA__ on the next page load, with {} when nothing was
     * saved.
     */
    private static String m_cpedata = null;
    /**
     * Decor view size in pixels, refreshed on every injectHTMLParameter call and reused by
     * showWebviewRunnable to size and place the popup, so the popup matches what the page was
     * told.
     */
    private static int m_width = 0;
    private static int m_height = 0;
    /**
     * True only while the content type is interstitial; set in injectHTMLParameter and combined
     * with m_fullscreenFromHtml when sizing the popup.
     */
    private static boolean m_fullscreen = false;
    /**
     * Current content type, 1 more-games, 2 interstitial, 3 banner, or -1 when nothing is active.
     * It is static so static helpers such as logAsNiceContenteType can read it, and it selects the
     * html file, the ID and the callbacks everywhere.
     */
    private static int m_contentType = -1;
    /**
     * Application context taken from the activity in SetActivity, used for preferences, system
     * services and building WebViews.
     */
    private static Context m_context = null;
    private static String m_filePath = null;
    private static String m_datafilePath = null;
    private static String m_moreGamesfilePath = null;
    private static String m_interstitialfilePath = null;
    private static String m_bannerfilePath = null;

    /**
     * Popup width and height as percentages of the screen and a position bit mask, all as strings
     * from the page. The defaults give a full-size popup at position 18, which is HCENTER (16)
     * plus VCENTER (2).
     */
    private static String m_strWidthFromHtml = "100";
    private static String m_strHeightFromHtml = "100";
    private static String m_strPositionFromHtml = "18";
    /**
     * True when the page reports version 2.5 or later (see compareVersion); only together with
     * m_fullscreen does it make the popup fill the whole decor view.
     */
    private static Boolean m_fullscreenFromHtml = false;

    /**
     * Game parameters parsed from the caller's JSON, plus install-day and retention keys; injected
     * into the page as __GAME_PARAMS__.
     */
    private JSONObject m_gameParam = null;

    private WebView m_webView = null;
    private WebView m_externalView = null;
    /**
     * Transparent layout added over the activity content once and used as the anchor that both
     * popups are shown against.
     */
    private LinearLayout m_mainLayout = null;
    private PopupWindow m_popUp = null;
    private PopupWindow m_popUpExternal = null;
    /**
     * Timer that calls fetchDataFromServer at a fixed rate; each SetUpdateTimeIntervalNative call
     * cancels it and creates a new one.
     */
    private Timer m_timer = null;
    /**
     * Wall-clock time in milliseconds of the last fetch that went through; 0 means none yet, which
     * lets the first fetch pass the throttle.
     */
    private long m_lastUpdate = 0;
    /**
     * Minimum gap between fetches in milliseconds; starts at 600 and is replaced by
     * SetUpdateTimeIntervalNative with the given seconds times 1000.
     */
    private long m_updateInterval = 600L;
    private String m_packageName = null;
    /**
     * Arms a one-shot query: set just before the page is loaded so the next onPageFinished of the
     * fetch-stage client runs fetchParams once, then cleared.
     */
    private boolean m_isJavaCalled = false;
    /**
     * Busy flag for the show chain. showWebview sets it and every end of that chain clears it;
     * while it is set, showWebview and removeWebview return without doing anything.
     */
    private boolean m_isComputingDisplay = false;

    /**
     * Error codes passed to showErrorCallback: the first three mean the given content type has
     * nothing to show, the fourth that there is no network.
     */
    public static final int CPErrorType_MOREGAMES_NA = 1;
    public static final int CPErrorType_INTERSTITIAL_NA = 2;
    public static final int CPErrorType_BANNER_NA = 3;
    public static final int CPErrorType_NET_NA = 4;

    /**
     * Content type values; the same numbers are accepted by showWebview and CheckHtmlContent and
     * stored in m_contentType.
     */
    public static final int CPContentTypes_MOREGAMES = 1;
    public static final int CPContentTypes_INTERSTITIAL = 2;
    public static final int CPContentTypes_BANNER = 3;

    // Position bit flags sent by the html content
    private static final int VTOP = 1;
    /**
     * Vertical and horizontal flags combine by OR. showWebviewRunnable tests center before bottom
     * or right, and VTOP, HLEFT or no flag leave that offset at 0.
     */
    private static final int VCENTER = 2;
    private static final int VBOTTOM = 4;
    private static final int HLEFT = 8;
    private static final int HCENTER = 16;
    private static final int HRIGHT = 32;

    /**
     * Preference file that holds all saved state here: first and last launch times, cpedata, and
     * the per-package date and last zip URL keys built from m_packageName.
     */
    private static final String PREFS_NAME = "CROSS_PROMO_2";
    private static final String firstLaunchKey = "crosspromotion.firstLaunch";
    private static final String lastLaunchKey = "crosspromotion.lastLaunch";
    private static final String CPEDataKey = "crosspromotion.CPEData";

    /**
     * Private so getInstance is the only way to build the object. It resets every static field
     * because statics survive an instance that onActivityDestroyed dropped; instance fields are
     * fresh anyway.
     */
    private CrossPromoNative()
    {
        printCrossPromoLogs(TAG, "----CrossPromotionWrapper called..");

        m_interstitialID = "1";
        m_moreGamesID = "1";
        m_bannerID = "1";
        m_store = "google";
        m_language = null;
        m_country = null;
        m_appName = null;
        m_appVersion = null;
        m_daysSinceInstall = 0;
        m_daysSinceLastlaunch = 0;
        m_cpedata = null;
        m_width = 0;
        m_height = 0;
        m_fullscreen = false;
        m_contentType = -1;
        m_context = null;
        m_filePath = null;
        m_datafilePath = null;
        m_moreGamesfilePath = null;
        m_interstitialfilePath = null;
        m_bannerfilePath = null;
        m_strWidthFromHtml = "100";
        m_strHeightFromHtml = "100";
        m_strPositionFromHtml = "18";
        m_fullscreenFromHtml = false;
    }

    /**
     * Returns the shared instance, creating it on the first call and again after
     * onActivityDestroyed has set it to null.
     */
    public static CrossPromoNative getInstance()
    {
        printCrossPromoLogs(TAG, "----CrossPromotion getInstance() called..");

        if(m_instance == null)
        {
            m_instance = new CrossPromoNative();
        }

        return m_instance;
    }


    /**
     * Link schemes the page uses to request actions; onPageFinished and shouldOverrideUrlLoading
     * in showWebviewRunnable dispatch on these prefixes with startsWith.
     */
    private static final String URL_ACTION_HTTP = "http://";
    private static final String URL_ACTION_HTTPS = "https://";
    private static final String URL_ACTION_BACK = "back://";
    private static final String URL_ACTION_EXIT = "exit://";
    private static final String URL_ACTION_EXTERNAL = "external://";
    private static final String URL_ACTION_EXTERNALS = "externals://";
    private static final String URL_ACTION_PURCHASE = "purchase://";
    private static final String URL_ACTION_INGAME_LOCATION = "ingamelocation://";

    /**
     * Must run before any method that uses m_context, m_currentActivity or m_packageName. It
     * stores the activity, updates launch-age data, registers for lifecycle events, resolves
     * store, language and country, reads screen density and finally parses param as game
     * parameters. language is kept as given only at 2 or 7 characters, such as "en" or "zh-Hant",
     * otherwise the device locale is used; country is kept only at 2 characters. A null language
     * or country throws at the length check.
     */
    public void SetActivity(final Activity activity, final String store, final String appName, final String appVersion, final String param, final String language, final String country)
    {
        printCrossPromoLogs(TAG, "----SetActivity JAVA");

        m_currentActivity = activity;
        m_context = m_currentActivity.getApplicationContext();
        this.m_packageName = m_currentActivity.getPackageName();

        // Computed before setGameParamNative so the day counts exist when the params receive their
        // __INSTALL_DAYS__ and __RETENTION__ defaults.
        calculateStaticGameData();

        // Unregistering first means a repeated SetActivity call leaves one registration instead of
        // two, so each lifecycle handler still runs once per event.
        m_currentActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        m_currentActivity.getApplication().registerActivityLifecycleCallbacks(this);

        // On a device whose manufacturer equals the second store name, the store is forced to that
        // name whatever the caller passed; on any other device the caller's value is used
        // unchanged.
        if(Build.MANUFACTURER.equalsIgnoreCase("amazon") && !store.equalsIgnoreCase("amazon"))
        {
            m_store = "amazon";
        }
        else
        {
            m_store = store;
        }
        printCrossPromoLogs(TAG, "----SetActivity: m_store :" + m_store);

        if (language.length() == 2 || language.length() == 7)
        {
            m_language = language;
            printCrossPromoLogs(TAG, "----SetActivity: m_language = language:" + m_language);
        }
        else
        {
            Locale locale;
            // API 24 (N) and later expose a locale list whose first entry is the primary locale;
            // older versions only have the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                locale = m_context.getResources().getConfiguration().getLocales().get(0);
            }
            else
            {
                locale = m_context.getResources().getConfiguration().locale;
            }
            m_language = locale.getLanguage();

            // Chinese is split by script so the page gets a 7-character tag like the accepted
            // caller values: TW, HK and MO map to zh-Hant, any other region to zh-Hans.
            if (m_language.equals("zh"))
            {
                String localeCountry = locale.getCountry();
                if (localeCountry.equals("TW") || localeCountry.equals("HK") || localeCountry.equals("MO"))
                {
                    m_language = "zh-Hant";
                }
                else
                {
                    m_language = "zh-Hans";
                }
            }

            printCrossPromoLogs(TAG, "----SetActivity: m_language = device language :" + m_language);
        }

        // Same rule as setCountry: a 2-character code is taken as is, anything else falls back to
        // the device locale's country.
        if (country.length() == 2)
        {
            m_country = country;
            printCrossPromoLogs(TAG, "----SetActivity: m_country = country_:" + m_country);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                m_country = m_context.getResources().getConfiguration().getLocales().get(0).getCountry();
            }
            else
            {
                m_country = m_context.getResources().getConfiguration().locale.getCountry();
            }

            printCrossPromoLogs(TAG, "----SetActivity: m_country = device country :" + m_country);
        }

        m_appName = appName;
        m_appVersion = appVersion;

        // Density comes from the default display metrics, for example 480 on an xxhdpi screen, and
        // is injected as __SCREENDPI__.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        if(dm != null)
        {
            m_dpi = dm.densityDpi;
            printCrossPromoLogs(TAG, "----SetActivity: m_dpi :" + m_dpi);
        }

        setGameParamNative(param);
        printCrossPromoLogs(TAG, "----SetActivity: Before setGameParam:" + param);
    }

    /**
     * Stores the server date string under the key <package>.datetime, the value IsNewDataAvailable
     * compares against next time. commit writes synchronously, so the value is on disk when this
     * returns.
     */
    public void SetFileModificationTime(String strServerDate)
    {
        printCrossPromoLogs(TAG, "----JNI DateTimeCheck SetFileModificationTime strServerDate = " + strServerDate);

        String dateTimeKey = m_packageName + ".datetime";

        SharedPreferences pref = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(dateTimeKey, strServerDate);
        editor.commit();

        printCrossPromoLogs(TAG, "----JNI DateTimeCheck Setting Preferences to dateTimeKey: " + dateTimeKey + " == " + strServerDate);
    }


    /**
     * serverResponse is a path to a JSON info file. The zip URL from its filenames key is compared
     * with the one saved by updateZipDownloadURL: a download is due when the new URL is non-empty
     * and differs. Example: saved a.zip, file lists b.zip gives true; a file with no filenames key
     * gives an empty URL and false. The native callback receives old value, new value and the
     * decision.
     */
    public boolean shouldDownload(String serverResponse)
    {
        printCrossPromoLogs(TAG, "----JNI shouldDownload with filePath = " + serverResponse);

        String serverURL = getZipDownloadURL(serverResponse);
        SharedPreferences pref = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String lastURLInfo = pref.getString(m_packageName + ".lastURL", "");

        printCrossPromoLogs(TAG, "----JNI shouldDownload serverURL.isEmpty() compare url [ " + serverURL + " ] WITH lastURLinfo [ " + lastURLInfo + " ]");

        boolean result = !serverURL.isEmpty() && !serverURL.equals(lastURLInfo);

        // The placeholder text only goes to the callback; result was already computed from the
        // empty URL.
        if (serverURL.isEmpty())
        {
            serverURL = "NO URL IN JSON";
        }

        shouldDownloadCallbackNative(lastURLInfo, serverURL, result);

        return result;
    }

    /**
     * Saves url as the last downloaded one, after which shouldDownload returns false for that same
     * URL. An empty url leaves the saved value unchanged.
     */
    public void updateZipDownloadURL(String url)
    {
        printCrossPromoLogs(TAG, "----JNI updateZipDownloadURL with URL = " + url);

        if (!url.isEmpty())
        {
            printCrossPromoLogs(TAG, "----JNI updateZipDownloadURL: URL not EMPTY -> go and save it");

            SharedPreferences pref = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            editor.putString(m_packageName + ".lastURL", url);
            editor.commit();
        }
        else
        {
            printCrossPromoLogs(TAG, "----JNI updateZipDownloadURL: URL IS EMPTY");
        }
    }

    /**
     * Tells whether the server data is newer than the stored date and reports old value, new value
     * and the answer to the native callback. The server string is converted before the stored one.
     */
    public boolean IsNewDataAvailable(String strServerDate)
    {
        boolean returnVal = true;
        Date convertedServerFileModificationDate = ConvertToDate(strServerDate);
        printCrossPromoLogs(TAG, "----JNI DateTimeCheck IsNewDataAvailable strServerDate = " + strServerDate);
        printCrossPromoLogs(TAG, "----JNI DateTimeCheck IsNewDataAvailable ConvertToDate(strServerDate) = " + convertedServerFileModificationDate);

        SharedPreferences pref = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        String lastModifiedInfo = pref.getString(m_packageName + ".datetime", "");
        printCrossPromoLogs(TAG, "----JNI DateTimeCheck IsNewDataAvailable lastModifiedInfo:" + lastModifiedInfo);

        // Nothing stored yet means new data is reported unconditionally, and the callback receives
        // "NONE" as the old value.
        if (lastModifiedInfo.isEmpty())
        {
            returnVal = true;
            shouldDownloadCallbackNative("NONE", strServerDate, returnVal);
            printCrossPromoLogs(TAG, "----JNI DateTimeCheck IsNewDataAvailable lastModifiedInfo is EMPTY =>>>> RETURN TRUE");
        }
        else
        {
            Date convertedLastModifiedInfo = ConvertToDate(lastModifiedInfo);
            printCrossPromoLogs(TAG, "----JNI DateTimeCheck IsNewDataAvailable lastModifiedInfo is NOT EMPTY => go and compare");
            printCrossPromoLogs(TAG, "----JNI DateTimeCheck IsNewDataAvailable lastModifiedInfo ConvertToDate(lastModifiedInfo) = " + convertedLastModifiedInfo);

            // before is strict, so equal dates mean no new data. An unparseable string becomes the
            // time of its conversion, so a bad server date counts as later than any past stored
            // date and reports new data.
            returnVal = convertedLastModifiedInfo.before(convertedServerFileModificationDate);

            shouldDownloadCallbackNative(lastModifiedInfo, strServerDate, returnVal);
        }

        return returnVal;
    }


    /**
     * Parses an HTTP-style date in the pattern "EEE, dd MMM yyyy HH:mm:ss zzz" with US locale, so
     * weekday and month names parse whatever the device language, and GMT as the default zone. If
     * that fails it retries without the weekday prefix; if both fail it returns the time of the
     * call.
     */
    @SuppressLint("SimpleDateFormat")
    private static Date ConvertToDate(String dateInString)
    {
        SimpleDateFormat formatter;
        String strFormat = "EEE, dd MMM yyyy HH:mm:ss zzz";

        formatter = new SimpleDateFormat(strFormat, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate from String - dateString: " + dateInString);
        printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate from String - TimeZone: " + formatter.getTimeZone());


        // Pre-set to the current time so a string that neither pattern parses yields now instead
        // of null, which keeps the before comparison in IsNewDataAvailable from failing.
        Date convertedDate = new Date();
        printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate Date convertedDate = : " + convertedDate);

        try
        {
            printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate TRY parse dateString [" + dateInString + "] with format [" + strFormat + "] ");

            convertedDate = formatter.parse(dateInString);

            printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate: converted - " + convertedDate);

            printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate: converted & parsed " + formatter.format(convertedDate));

        }
        catch (ParseException e)
        {
            printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate: error try parse dateString [" + dateInString + "] with format [" + strFormat + "]: " + e.getMessage());

            // Fallback pattern for the same text without the leading weekday and comma.
            String strWithFormat = "dd MMM yyyy HH:mm:ss zzz";
            SimpleDateFormat withFormat;
            withFormat = new SimpleDateFormat(strWithFormat, Locale.US);
            withFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            try
            {
                printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate: TRY parse dateString [" + dateInString + "] with format [" + strWithFormat + "]");
                convertedDate = withFormat.parse(dateInString);
            }
            catch (ParseException e1)
            {
                printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate from String: error try parse dateString withFormat [dd MMM yyyy HH:mm:ss zzz]: " + e1.getMessage());
            }
        }

        printCrossPromoLogs(TAG, "---- DateTimeCheck ConvertToDate RETURN from String: " + convertedDate);

        return convertedDate;
    }


    /**
     * Updates launch bookkeeping and the two day counts. It runs in SetActivity and on every
     * resume of the tracked activity, so a resume also counts as a launch. On the very first call
     * both counts are 0, because the missing last-launch key defaults to now.
     */
    private void calculateStaticGameData()
    {
        SharedPreferences pref = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        Date now = new Date();
        long nowTimeMillSecond = now.getTime();

        long lastTimeMillSecond = pref.getLong(lastLaunchKey, nowTimeMillSecond);
        long firstTimeMillSecond = pref.getLong(firstLaunchKey, 0);
        // First launch is written once and never overwritten, so install days always count from
        // the first call on this device.
        if (firstTimeMillSecond == 0)
        {
            editor.putLong(firstLaunchKey, nowTimeMillSecond);
            firstTimeMillSecond = nowTimeMillSecond;
        }

        // 86400000 ms per day; integer division drops partial days, so 50 hours since the last
        // launch gives 2.
        m_daysSinceInstall = (nowTimeMillSecond - firstTimeMillSecond) / (24 * 60 * 60 * 1000);
        m_daysSinceLastlaunch = (nowTimeMillSecond - lastTimeMillSecond) / (24 * 60 * 60 * 1000);
        editor.putLong(lastLaunchKey, nowTimeMillSecond);

        editor.commit();
        printCrossPromoLogs(TAG, "calculateStaticGameData: m_daysSinceInstall: " + m_daysSinceInstall + " ; m_daysSinceLastlaunch: " + m_daysSinceLastlaunch);
    }

    /**
     * interval is in seconds: 600 becomes 600000 ms, used both as the first delay and as the
     * period. The product is computed in int before widening, so values above 2147483 seconds
     * wrap.
     */
    public void SetUpdateTimeIntervalNative(int interval)
    {
        printCrossPromoLogs(TAG, "----SetUpdateTimeIntervalNative :" + interval);

        m_updateInterval = interval * 1000;

        // The task runs on the Timer's own background thread, not the UI thread, so
        // fetchDataFromServer and the native fetch are called from there.
        TimerTask timedTask = new TimerTask()
        {
            @Override
            public void run()
            {
                printCrossPromoLogs(TAG, "----Timer Task");

                fetchDataFromServer();
            }
        };

        // A cancelled Timer cannot schedule again, so the old one is cancelled and a new one
        // built, leaving one schedule alive.
        if (m_timer != null)
        {
            m_timer.cancel();
        }
        m_timer = new Timer();
        m_timer.scheduleAtFixedRate(timedTask, m_updateInterval, m_updateInterval);
    }

    /**
     * Throttles fetches so they happen at most once per m_updateInterval. m_lastUpdate is set only
     * after the native call returns.
     */
    public void fetchDataFromServer()
    {
        printCrossPromoLogs(TAG, "----Inside fetchDataFromServer -");

        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - m_lastUpdate;

        // Example with a 600000 ms interval: a call 300000 ms after the last fetch returns early,
        // one 600000 ms after it goes through. A zero m_lastUpdate always passes.
        if (m_lastUpdate != 0 && elapsedTime < m_updateInterval)
        {
            printCrossPromoLogs(TAG, "----Not long enough time passed since last update, delaying...");
            return;
        }

        fetchDataOnIntervalPassedNative();

        m_lastUpdate = currentTime;
    }

    /**
     * Goes through the same throttle, so a manual fetch right after a timed one is skipped.
     */
    public void fetchDataManuallyNative()
    {
        printCrossPromoLogs(TAG, "----Inside fetchDataManuallyNative -");
        fetchDataFromServer();
    }

    /**
     * Replaces m_gameParam only when param parses to a non-empty JSON object; invalid text or {}
     * keeps the previous params. It then adds the day counts as defaults, so {"level":3} with 5
     * install days and 1 retention day becomes {"level":3,"__INSTALL_DAYS__":5,"__RETENTION__":1}.
     */
    public void setGameParamNative(String param)
    {
        if (m_gameParam != null)
        {
            printCrossPromoLogs(TAG, "----Inside setGameParamNative :" + m_gameParam.toString());
        }
        else
        {
            printCrossPromoLogs(TAG, "----Inside setGameParamNative : NULL -> on enter");
        }

        JSONObject tempParam = null;
        boolean isConvertedToJson = true;

        try
        {
            tempParam = new JSONObject(param);

            // {} parses but counts as no params, so existing params are kept.
            if (tempParam.length() <= 0)
            {
                isConvertedToJson = false;
                printCrossPromoLogs(TAG, "----setGameParamNative->m_gameParam : m_videoLength is zero");
            }
        }
        catch (JSONException e)
        {
            isConvertedToJson = false;
            e.printStackTrace();
            printCrossPromoLogs(TAG, "----setGameParamNative->m_gameParam : Invalid Value");
        }

        if (isConvertedToJson)
        {
            m_gameParam = tempParam;

            try
            {
                // Caller-supplied values for these keys win; the computed counts are only used
                // when a key is absent.
                if (!m_gameParam.has("__INSTALL_DAYS__"))
                    m_gameParam.put("__INSTALL_DAYS__", m_daysSinceInstall);

                if (!m_gameParam.has("__RETENTION__"))
                    m_gameParam.put("__RETENTION__", m_daysSinceLastlaunch);
            }
            catch (JSONException e)
            {
                printCrossPromoLogs(TAG, "----setGameParamNative: error while setting INSTALL_DAYS and RETENTION: "+e.getLocalizedMessage());
            }

            printCrossPromoLogs(TAG, "----setGameParamNative->m_gameParam :" + m_gameParam.toString());
        }
    }


    /**
     * Reads the html file for m_contentType line by line. On an IOException it returns whatever
     * was read so far, possibly an empty string, without passing the error on.
     */
    private String getCurrentHtmlContent()
    {
        logAsNiceContenteType("getCurrentHtmlContent");

        printCrossPromoLogs(TAG, "----getCurrentHtmlContent Start");
        String curFilePath = getCurrentFilePath();
        StringBuilder text = new StringBuilder();

        try
        {
            printCrossPromoLogs(TAG, "----getCurrentHtmlContent in Try - try to read the html from file: "+curFilePath);
            BufferedReader br = new BufferedReader(new FileReader(curFilePath));
            String line;

            // Each line gets a newline back, so the page keeps its line breaks; the last line
            // gains one even if the file had none.
            while ((line = br.readLine()) != null)
            {
                text.append(line + "\n");
            }
            br.close();

        }
        catch (IOException e)
        {
            printCrossPromoLogs(TAG, "----getCurrentHtmlContent Catch from Try:" + e.getMessage());
            printCrossPromoLogs(TAG, "----getCurrentHtmlContent Catch from Try:" + e.getStackTrace());
        }

        printCrossPromoLogs(TAG, "----getCurrentHtmlContent END");

        return text.toString();
    }


    /**
     * First stage of a show: on the UI thread it builds a WebView that is not yet attached to any
     * window, loads the filled-in page, and once the page finishes runs the fetchParams query
     * through callJavaScriptFunctionAndGetResultBack.
     */
    public void fetchWebviewParams(int value)
    {
        printCrossPromoLogs(TAG, "-----fetchWebviewParams start for m_contentType = " + m_contentType);
        logAsNiceContenteType("fetchWebviewParams");

        m_currentActivity.runOnUiThread(new Runnable()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void run()
            {

                printCrossPromoLogs(TAG, "-----fetchWebviewParams run");
                // Arms the one-shot query so the first onPageFinished of this load triggers it.
                m_isJavaCalled = true;

                // The back key is taken in onKeyPreIme so it is seen even while the popup holds
                // focus. Only ACTION_UP closes the content; ACTION_DOWN and other keys return
                // false and pass on.
                m_webView = new WebView(m_context)
                {
                    @Override
                    public boolean onKeyPreIme(int keyCode, KeyEvent event)
                    {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                        {
                            printCrossPromoLogs(TAG, "Back press detected, clearing the view");
                            removeWebViewAndTriggerClosedCallBack();
                        }
                        else
                        {
                            return false;
                        }

                        return true;
                    }
                };

                m_webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Transparent background lets the game show through areas the page leaves empty.
                m_webView.setBackgroundColor(0x00000000);
                m_webView.setVerticalScrollBarEnabled(false);
                m_webView.setHorizontalScrollBarEnabled(false);

                try
                {
                    WebSettings webSettings = m_webView.getSettings();

                    // JavaScript is needed by the page itself and by the javascript: URLs used to
                    // query it; file and content access let the page load assets from the local
                    // data folder.
                    webSettings.setJavaScriptEnabled(true);

                    webSettings.setAllowContentAccess(true);
                    webSettings.setAllowFileAccess(true);

                    webSettings.setDomStorageEnabled(true);

                    webSettings.setUseWideViewPort(false);
                    // Cookies are turned on through the process-wide CookieManager, which applies
                    // to every WebView in the app.
                    CookieManager localCookieManager = CookieManager.getInstance();
                    localCookieManager.setAcceptCookie(true);
                    localCookieManager.acceptCookie();

                    printCrossPromoLogs(TAG, "---- fetchWebviewParams in Try 1");
                    printCrossPromoLogs(TAG, "---- fetchWebviewParams - getCurrrntFilePath() = " + getCurrentFilePath());
                    printCrossPromoLogs(TAG, "---- fetchWebviewParams - getFilePath()        = " + getFilePath());

                    // The page text is read and its placeholders replaced before loading, so the
                    // page starts with current device and app values.
                    String html = getCurrentHtmlContent();
                    String page = injectHTMLParameter(html,  new Rect(0, 1, 1, 0));

                    // Exposes a JavaScriptHandler bound to the shared instance under the name
                    // MyHandler, the object the javascript: URLs in
                    // callJavaScriptFunctionAndGetResultBack call.
                    m_webView.addJavascriptInterface(new JavaScriptHandler(getInstance()), "MyHandler");

                    m_webView.setWebViewClient(new WebViewClient()
                    {

                        // Runs the fetchParams query once per armed load; clearing the flag keeps
                        // later loads in this view from querying again.
                        public void onPageFinished(WebView view, String url)
                        {

                            printCrossPromoLogs(TAG, "---- fetchWebviewParams m_webView.setWebViewClient onPageFinished type:" + m_contentType);

                            if(m_isJavaCalled == true)
                            {
                                printCrossPromoLogs(TAG, "---- fetchWebviewParams should go to callJavaScriptFunctionAndGetResultBack for type:" + m_contentType);
                                callJavaScriptFunctionAndGetResultBack("fetchParams");
                                m_isJavaCalled = false;
                            }
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                        {
                            printCrossPromoLogs(TAG, "---- fetchWebviewParams m_webView.setWebViewClient onReceivedError type:" + description + " " + failingUrl);
                        }
                    });

                    printCrossPromoLogs(TAG, "---- fetchWebviewParams m_filePath before load = " + m_filePath + " \n ");
                    printCrossPromoLogs(TAG, "---- fetchWebviewParams getFilePath() return before load = " + getFilePath() + " \n ");

                    m_webView.loadDataWithBaseURL("file://" + m_filePath, page, "text/html", "UTF-8", "about:blank");

                }
                catch (Exception e)
                {
                    printCrossPromoLogs(TAG, "----fetchWebviewParams Catch 2 from Try 1:" + e.getMessage());
                    printCrossPromoLogs(TAG, "----fetchWebviewParams Catch 2 from Try 1:" + e.getStackTrace());
                    m_isJavaCalled = false;
                    // The busy flag is cleared before the NA error and removal, because
                    // removeWebview does nothing while the flag is set and would leave the view in
                    // place.
                    setComputingDisplayToFalse("fetchWebviewParams exception");
                    removeWebViewAndTriggerNAError();
                }
            }

        });
    }


    /**
     * Fills placeholder tokens in the page with plain string replacement, so every occurrence of
     * each token is replaced. Width and height come from the decor view at this moment and are
     * cached for showWebviewRunnable. A null language, country, app name or version throws in
     * replace.
     */
    public String injectHTMLParameter(String content, Rect moGameAppRect)
    {

        logAsNiceContenteType("injectHTMLParameter start");
        printCrossPromoLogs(TAG, "----injectHTMLParameter ViewWidth: " + moGameAppRect.width() + " ViewHeight: " + moGameAppRect.height() + " for m_contentType = " + m_contentType);
        content = content.replace("__CPLIB_VERSION__", VERSION);
        content = content.replace("__STORE__", m_store);
        content = content.replace("__OS__", "android");
        content = content.replace("__LANG__", m_language);
        content = content.replace("__COUNTRY__", m_country);
        content = content.replace("__APPNAME__", m_appName);
        content = content.replace("__APPVERSION__", m_appVersion);
        content = content.replace("__SCREENDPI__", String.valueOf(m_dpi));

        // The decor view must already be laid out; before layout its width and height are 0, and
        // the popup would later be sized from those zeros.
        m_width = m_currentActivity.getWindow().getDecorView().getWidth();

        content = content.replace("__SCREENWIDTH__", String.valueOf(m_width));
        m_height = m_currentActivity.getWindow().getDecorView().getHeight();
        content = content.replace("__SCREENHEIGHT__", String.valueOf(m_height));

        WindowManager manager = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        m_orientation = display.getRotation();

        // replaceAll treats the token as a regex, but these tokens and replacement values have no
        // special characters, so it behaves like replace. Rotation index times 90 gives degrees,
        // e.g. index 3 gives 270.
        content = content.replaceAll("__SCREENORIENTATION__", String.valueOf(m_orientation * 90));


        // __PATH_HACK__ needs the data URL, so the paths are built here if getFilePath has not run
        // yet.
        if(m_datafilePath == null)
        {
            getFilePath();
        }

        content = content.replace("__PATH_HACK__", m_datafilePath);


        printCrossPromoLogs(TAG, "----injectHTMLParameter: __PATH_HACK__            :" + m_datafilePath);
        printCrossPromoLogs(TAG, "----injectHTMLParameter: __SCREENWIDTH__          :" + m_width);
        printCrossPromoLogs(TAG, "----injectHTMLParameter: __SCREENHEIGHT__         :" + m_height);

        printCrossPromoLogs(TAG, "----injectHTMLParameter: __SCREENDPI__            :"+ m_dpi);
        printCrossPromoLogs(TAG, "----injectHTMLParameter: __SCREENORIENTATION__    :" + m_orientation + " => injected =  "+ String.valueOf(m_orientation * 90));


        printCrossPromoLogs(TAG, "----injectHTMLParameter: __APPNAME__              :"+ m_appName);
        printCrossPromoLogs(TAG, "----injectHTMLParameter: __APPVERSION__           :"+ m_appVersion);

        printCrossPromoLogs(TAG, "----injectHTMLParameter: __LANG__                 :"+ m_language);
        printCrossPromoLogs(TAG, "----injectHTMLParameter: __COUNTRY__              :"+ m_country);

        // Without parsed params the __GAME_PARAMS__ token stays in the page unchanged.
        if (m_gameParam != null)
        {
            content = content.replace("__GAME_PARAMS__", m_gameParam.toString());
            printCrossPromoLogs(TAG, "----injectHTMLParameter: __GAME_PARAMS__  :" + m_gameParam.toString());
        }else{
            printCrossPromoLogs(TAG, "----injectHTMLParameter: __GAME_PARAMS__   : NULL!!!!!!!");
        }

        // Read from preferences on every load so the value saved from the last page answer reaches
        // the next page; {} when nothing was saved.
        m_cpedata = m_currentActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(CPEDataKey, "{}");
        content = content.replace("__CPEDATA__", m_cpedata);
        printCrossPromoLogs(TAG, "----injectHTMLParameter: __CPEDATA__  :" + m_cpedata);

        // Network state is a snapshot taken when the page is built, not updated later.
        boolean isConnected = hasNetworkConnection();
        content = content.replaceAll("__IS_CONNECTED__", String.valueOf(isConnected));
        printCrossPromoLogs(TAG, "----injectHTMLParameter: __IS_CONNECTED__: " + isConnected);

        // Only interstitials are candidates for the full screen; showWebviewRunnable also needs
        // m_fullscreenFromHtml before using the whole decor view.
        if (m_contentType == CPContentTypes_INTERSTITIAL)
            {m_fullscreen = true;}
        else
            {m_fullscreen = false;}

        content = content.replaceAll("__ISWEBVIEWFULLSCREEN__", String.valueOf(m_fullscreen));
        printCrossPromoLogs(TAG, "----injectHTMLParameter: __ISWEBVIEWFULLSCREEN__  :" + m_fullscreen);


        return content;
    }

    /**
     * Runs a page function by loading a javascript: URL that passes its result to MyHandler:
     * "display", in any casing, calls display() and hands the result to updateParamsOnDisplay; any
     * other Method calls isThereContentToDisplay() and hands it to setResult. It touches the
     * WebView, so it must run on the UI thread; its callers here are onPageFinished and the
     * showWebviewRunnable runnable. A null m_webView raises the NullPointerException caught below.
     */
    public void callJavaScriptFunctionAndGetResultBack(final String Method)
    {
        printCrossPromoLogs(TAG, "----callJavaScriptFunctionAndGetResultBack is called for:" +Method);


        try{

            if (Method.equalsIgnoreCase("display")){
                printCrossPromoLogs(TAG, "----callJavaScriptFunctionAndGetResultBack try to load: javascript:window.MyHandler.updateParamsOnDisplay(display());");
                m_webView.loadUrl("javascript:window.MyHandler.updateParamsOnDisplay(display());");
            }else{
                printCrossPromoLogs(TAG, "----callJavaScriptFunctionAndGetResultBack try to load: javascript:window.MyHandler.setResult(isThereContentToDisplay());");
                m_webView.loadUrl("javascript:window.MyHandler.setResult(isThereContentToDisplay());");
            }

           }
        catch (NullPointerException e)
        {
            printCrossPromoLogs(TAG, "--callJavaScriptFunctionAndGetResultBack Catch");
            printCrossPromoLogs(TAG, "--callJavaScriptFunctionAndGetResultBack Message:"+e.getMessage());
            printCrossPromoLogs(TAG, "--callJavaScriptFunctionAndGetResultBack Catch StackTrace:"+e.getStackTrace());

            m_webView = null;
        }
    }

    /**
     * Handles the page's first answer. When SetWebViewParams finds content, the chain continues to
     * showWebviewRunnable with the busy flag still set; otherwise the flag is cleared and the NA
     * error for the current type is raised with the view removed.
     */
    public void javascriptCallFinished(String receivedStringJson)
    {
        printCrossPromoLogs(TAG, "----MyActivity.javascriptCallFinished is called : " + receivedStringJson);
        logAsNiceContenteType("javascriptCallFinished");
        printCrossPromoLogs(TAG, "-----javascriptCallFinished: got val before SetWebViewParams: for m_contentType = " + m_contentType + " =>>>> " + receivedStringJson);

        if (SetWebViewParams(receivedStringJson))
        {
            printCrossPromoLogs(TAG, "-----javascriptCallFinished: SetWebViewParams return TRUE for m_contentType = " + m_contentType + " =>>>> MEANS is something to display => go and display it" + receivedStringJson);
            showWebviewRunnable();
        }
        else
        {
            printCrossPromoLogs(TAG, "-----javascriptCallFinished: SetWebViewParams return FALSE for m_contentType = " + m_contentType + " =>>>> MEANS is something to display => go and display it" + receivedStringJson);
            setComputingDisplayToFalse("javascriptCallFinished");
            removeWebViewAndTriggerNAError();
        }
    }

    /**
     * Handles the answer to display(), expected as JSON with cpedata and displaying. When
     * displaying is true it fires the open tracking event and the opened callback for the current
     * type; "false", empty text, invalid JSON or a missing key report NA and remove the view. On
     * every path the busy flag ends cleared.
     */
    public void displayJSCallFinished(String receivedStringJson)
    {
        printCrossPromoLogs(TAG, "----MyActivity.displayJSCallFinished is called : " + receivedStringJson);
        logAsNiceContenteType("displayJSCallFinished");

        JSONObject obj = null;

        // Any casing of "false", or an empty string, means the page has nothing to show; a null
        // string throws here.
        if (!receivedStringJson.toLowerCase().equalsIgnoreCase("false") && !receivedStringJson.isEmpty())
        {
            printCrossPromoLogs(TAG, "----displayJSCallFinished receive not FALSE and NOT EMPTY");

            try
            {
                printCrossPromoLogs(TAG, "---- displayJSCallFinished: try to parse from string: " + receivedStringJson);
                obj = new JSONObject(receivedStringJson);
            }
            catch (JSONException e)
            {
                printCrossPromoLogs(TAG, "---- displayJSCallFinished: error try to parse from string: " + e.getMessage());
                printCrossPromoLogs(TAG, "---- displayJSCallFinished: error try to parse from string: " + e.getStackTrace());
                printCrossPromoLogs(TAG, "----displayJSCallFinished nothing to DISPLAY => GO an remove webView via removeWebview(contentType) function");
                setComputingDisplayToFalse("displayJSCallFinished exception 1");
                removeWebViewAndTriggerNAError();
                return;
            }

            if (obj != null)
            {
                printCrossPromoLogs(TAG, "----displayJSCallFinished we get an JSON object");

                try
                {
                    printCrossPromoLogs(TAG, "---- displayJSCallFinished: try to set values from JSon: for m_contentType =  " + m_contentType + " =====>>> " + obj.toString());
                    // cpedata is saved before displaying is read, so it persists even when nothing
                    // is shown; if it is missing, getString throws and the catch below reports NA.
                    m_cpedata = obj.getString("cpedata");
                    SharedPreferences settings = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsPrivateEditor = settings.edit();
                    prefsPrivateEditor.putString(CPEDataKey, m_cpedata.toString());
                    prefsPrivateEditor.commit();

                    boolean displaying = obj.getBoolean("displaying");
                    printCrossPromoLogs(TAG, "---- displayJSCallFinished: FROM Json Parsed displaying = " + String.valueOf(displaying));
                    printCrossPromoLogs(TAG, "---- displayJSCallFinished: FROM Json Parsed m_cpedata  = " + m_cpedata);

                    if (!displaying)
                    {
                        printCrossPromoLogs(TAG, "----displayJSCallFinished displaying = FALSE");
                        printCrossPromoLogs(TAG, "----displayJSCallFinished nothing to DISPLAY => GO an remove webView via removeWebview(contentType) function");
                        setComputingDisplayToFalse("displayJSCallFinished  displaying = FALSE");
                        removeWebViewAndTriggerNAError();
                    }
                    else
                    {
                        printCrossPromoLogs(TAG, "----displayJSCallFinished displaying = TRUE");
                        callTrackingCallBack("open://");

                        switch (m_contentType)
                        {
                            case CPContentTypes_MOREGAMES:
                                moreGamesOpenedCallback(String.valueOf(m_moreGamesID));
                                break;
                            case CPContentTypes_INTERSTITIAL:
                                interstitialOpenedCallback(String.valueOf(m_interstitialID));
                                break;
                            case CPContentTypes_BANNER:
                                bannerOpenedCallback(String.valueOf(m_bannerID));
                                break;
                        }
                    }
                }
                catch (JSONException e)
                {
                    printCrossPromoLogs(TAG, "---- displayJSCallFinished: error try: " + e.getMessage());
                    printCrossPromoLogs(TAG, "---- displayJSCallFinished: error try: " + e.getStackTrace());
                    printCrossPromoLogs(TAG, "----displayJSCallFinished nothing to DISPLAY => GO an remove webView via removeWebview(contentType) function");
                    setComputingDisplayToFalse("displayJSCallFinished  exception 2");
                    removeWebViewAndTriggerNAError();
                }
            }
            else
            {
                printCrossPromoLogs(TAG, "----displayJSCallFinished we DON`T HAVE a JSON Object parsed");
                printCrossPromoLogs(TAG, "----displayJSCallFinished nothing to DISPLAY => GO an remove webView via removeWebview(contentType) function");
                setComputingDisplayToFalse("displayJSCallFinished exception 3");
                removeWebViewAndTriggerNAError();
            }
        }
        else
        {
            printCrossPromoLogs(TAG, "----displayJSCallFinished received FALSE or an EMPTY STRING");
            printCrossPromoLogs(TAG, "----displayJSCallFinished nothing to DISPLAY => GO an remove webView via removeWebview(contentType) function");
            setComputingDisplayToFalse("displayJSCallFinished  exception 4");
            removeWebViewAndTriggerNAError();
        }

        // Reached on every path except the early return after a parse failure. After the
        // displaying branch this is the call that clears the flag; after the failure branches the
        // flag is already clear and it only logs.
        setComputingDisplayToFalse("displayJSCallFinished Finished -> something displayed");
    }

    /**
     * Parses the fetchParams answer and returns whether there is content to show: false for any
     * casing of "false", unparseable text, or a missing or wrong-typed key among those read. On a
     * true answer it stores size, position, the version-based fullscreen flag and the ID for the
     * current type.
     */
    private boolean SetWebViewParams(String receivedStringJson)
    {
        JSONObject obj = null;
        boolean shouldDisplayContent = false;
        logAsNiceContenteType("SetWebViewParams");

        if (receivedStringJson.toLowerCase().equalsIgnoreCase("false"))
        {
            logAsNiceContenteType("SetWebViewParams receive FALSE");

            return  false;

        }

        try
        {
            printCrossPromoLogs(TAG, "---- SetWebViewParams: try to parse from string: " + receivedStringJson);
            obj = new JSONObject(receivedStringJson);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            printCrossPromoLogs(TAG, "---- SetWebViewParams: error try to parse from string: " + e.getMessage());
            printCrossPromoLogs(TAG, "---- SetWebViewParams: error try to parse from string: " + e.getStackTrace());
        }

        if (obj != null) {

            try
            {
                printCrossPromoLogs(TAG, "---- SetWebViewParams: try to set values from JSon: for m_contentType =  "+ m_contentType +" =====>>> "+ obj.toString());
                m_cpedata = obj.getString("cpedata");
                SharedPreferences settings = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsPrivateEditor = settings.edit();
                prefsPrivateEditor.putString(CPEDataKey, m_cpedata.toString());
                prefsPrivateEditor.commit();

                // cpedata was saved just above, before this key is read, so it is stored even when
                // there is nothing to show. getBoolean also accepts the strings "true" and
                // "false".
                shouldDisplayContent = obj.getBoolean("isThereContentToDisplay");

                if (shouldDisplayContent)
                {
                        // optString gives "" when version is absent; compareVersion("", "2.5")
                        // then compares 0 parts against 2 and returns -2, so fullscreen stays off.
                        String version = obj.optString("version");

                        m_strWidthFromHtml = obj.getString("width");
                        m_strHeightFromHtml = obj.getString("height");
                        m_strPositionFromHtml = obj.getString("position");
                        // Examples: version "2.5" gives 0, "2.10" gives 10 minus 5 = 5, "2" gives
                        // -1; the first two turn fullscreen on. A non-numeric part throws
                        // NumberFormatException, which passes to the caller as it is not a
                        // JSONException.
                        m_fullscreenFromHtml = compareVersion(version, "2.5") >= 0;

                        // Only the ID of the current type is updated; the other types keep their
                        // previous IDs.
                        if (m_contentType == CPContentTypes_MOREGAMES)
                        {
                            m_moreGamesID = obj.getString("MoreGamesID");
                            printCrossPromoLogs(TAG, "---- SetWebViewParams: CPContentTypes_MOREGAMES");
                        }
                        else if (m_contentType == CPContentTypes_INTERSTITIAL)
                        {
                            m_interstitialID = obj.getString("InterstitialID");
                            printCrossPromoLogs(TAG, "---- SetWebViewParams: CPContentTypes_INTERSTITIAL");
                        }
                        else if (m_contentType == CPContentTypes_BANNER)
                        {
                            m_bannerID = obj.getString("BannerID");
                            printCrossPromoLogs(TAG, "---- SetWebViewParams: CPContentTypes_BANNER");
                        }

                        printCrossPromoLogs(TAG, "---- SetWebViewParams: Json Parsed is :" + m_strWidthFromHtml +":"+ m_strHeightFromHtml +":"+m_strPositionFromHtml);
                        printCrossPromoLogs(TAG, "---- SetWebViewParams: Json Parsed is :" + m_moreGamesID +":"+ m_interstitialID +":"+m_bannerID);
                        printCrossPromoLogs(TAG, "---- SetWebViewParams: Json Parsed is : m_cpedata = " + m_cpedata);

                }


            }
            catch (JSONException e)
            {
                printCrossPromoLogs(TAG, "---- SetWebViewParams: error try: "+e.getMessage());
                printCrossPromoLogs(TAG, "---- SetWebViewParams: error try: "+e.getStackTrace());
                shouldDisplayContent = false;
            }
        }else {
            logAsNiceContenteType("SetWebViewParams couldn`t PARSE THE JSON RECEIVED: =>>> "+receivedStringJson);
        }

        return shouldDisplayContent;
    }



    public String getFilePath()
    {
        File filePath = m_context.getFilesDir();
        printCrossPromoLogs(TAG, "----JNI getFilePath filePath:"+filePath);

        // mkdirs only runs when the directory is missing and creates any missing parents as well.
        if (!filePath.exists())
            filePath.mkdirs();

        m_filePath = filePath.toString();
        // The data URL ends with a slash and is compared as an exact string against page URLs in
        // onPageFinished and shouldOverrideUrlLoading.
        m_datafilePath = "file://" + m_filePath + "/data/";

        m_moreGamesfilePath = m_filePath + "/data/moregames.html";
        m_interstitialfilePath = m_filePath + "/data/interstitial.html";
        m_bannerfilePath = m_filePath + "/data/banner.html";

        return m_filePath;
    }

    /**
     * Returns the html path for m_contentType, or null when it is -1 or any other unknown value.
     */
    public String getCurrentFilePath()
    {
        String currentFilePath = null;

        switch (m_contentType)
        {
            case CPContentTypes_MOREGAMES:
                currentFilePath = m_moreGamesfilePath;
                break;
            case CPContentTypes_INTERSTITIAL:
                currentFilePath = m_interstitialfilePath;
                break;
            case CPContentTypes_BANNER:
                currentFilePath = m_bannerfilePath;
                break;
        }


        return currentFilePath;
    }

    /**
     * Builds the content request URL: gameCode is URL-encoded as UTF-8, while language and country
     * are appended as stored. When the app manifest meta-data has CP2_use_dev set to true, the dev
     * host is used and the current time in seconds is added, so requests made in different seconds
     * differ. With no meta-data, metaData is null and the NullPointerException is caught, keeping
     * the normal URL.
     */
    public String getURLParams(String gameCode)
    {
        printCrossPromoLogs(TAG, "----getURLParams");
        printCrossPromoLogs(TAG, "----getURLParams will RETURN: --- &language=" + m_language + "&country=" + m_country + "&product=" + gameCode + " --- ");

        String encodedGameCode;

        try
        {
            printCrossPromoLogs(TAG, "----getURLParams try to URLEncode gameCode");
            encodedGameCode = URLEncoder.encode(gameCode, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            printCrossPromoLogs(TAG, "----getURLParams ERROR on try to URLEncode gameCode -> go and use the passed one");
            encodedGameCode = gameCode;
        }

        String url = "https://cp-mob.example/?product=" + encodedGameCode + "&language=" + m_language + "&country=" + m_country;

        try
        {
            // GET_META_DATA is needed for metaData to be filled in; without it the field is null.
            ApplicationInfo appInfo = m_context.getPackageManager().getApplicationInfo(m_packageName, PackageManager.GET_META_DATA);

            if (appInfo.metaData.getBoolean("CP2_use_dev", false))
            {
                printCrossPromoLogs(TAG, "----getURLParams metadata TEST: " + appInfo.metaData.get("CP2_use_dev"));
                url = "https://dev-cp-mob.example/?product=" + encodedGameCode + "&language=" + m_language + "&country=" + m_country + "&timeStamp=" + String.valueOf(System.currentTimeMillis() / 1000L);
            }
            else
            {
                printCrossPromoLogs(TAG, "----getURLParams metadata TEST: FALSE " + appInfo.metaData.get("CP2_use_dev"));
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            printCrossPromoLogs(TAG, "----getURLParams metadata NameNotFoundException");
        }
        catch (NullPointerException e)
        {
            printCrossPromoLogs(TAG, "----getURLParams metadata NullPointerException");
        }

        printCrossPromoLogs(TAG, "----getURLParams url: " + url);

        return url;
    }

    /**
     * Returns the parsed JSON object from fileName, or null when the file is missing, empty,
     * unreadable or not a JSON object. An empty {} comes back as an empty object, not null, so
     * callers check length as well.
     */
    private JSONObject readCurrentPromotionInfosFromJSONFile(String fileName)
    {
        printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile with filePath = " + fileName);
        JSONObject cpJsonObject = null;

        File file = new File(fileName);

        // A zero-length file is treated like a missing one, so callers see null in both cases.
        if (file.exists() && file.length() >= 1)
        {
            printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile file.exists() with length = " + file.length());

            String serverResponse;

            try
            {
                serverResponse = getStringFromFile(fileName);
                printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile RAW File content: " + serverResponse);

            }
            catch (Exception e)
            {
                printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile ERROR on try { read serverResponse }");
                e.printStackTrace();
                return null;
            }

            try
            {
                cpJsonObject = new JSONObject(serverResponse);
                if (cpJsonObject.length() <= 0)
                {
                    printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile tempContent.lenght() <= 0");
                }
                else printCrossPromoLogs(TAG,"----JNI readCurrentPromotionInfosFromJSONFile TRY parse serverResponse TO JSON: "+ cpJsonObject.toString());


                printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile return jsonObject on TRY ");
                return cpJsonObject;

            }
            catch (JSONException e)
            {
                e.printStackTrace();
                printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile catch (JSONException e) Invalid Value for serverResponse: " + serverResponse);
            }
        }
        else
            {
                printCrossPromoLogs(TAG, "----JNI readCurrentPromotionInfosFromJSONFile !file.exists() || file.length() [ " + file.length() + " < 1");
                cpJsonObject = null;
            }
        return cpJsonObject;
    }

    /**
     * Returns the value for key as a string, with numbers and booleans converted by getString, or
     * null when the file gives no non-empty object or the key is absent.
     */
    public String getInfoFromJson(String filePath, String key)
    {
        printCrossPromoLogs(TAG, "----JNI getInfoFromJson");

        JSONObject cpJsonObject = readCurrentPromotionInfosFromJSONFile(filePath);
        String result = null;

        if (cpJsonObject != null && cpJsonObject.length() > 0)
        {
            printCrossPromoLogs(TAG, "----JNI getInfoFromJson: json content: " + cpJsonObject.toString());

            try
            {
                result = cpJsonObject.getString(key);
            }
            catch (JSONException e)
            {
                printCrossPromoLogs(TAG, "----JNI getInfoFromJson: key '" + key + "' not found");
            }
        }
        else
        {
            printCrossPromoLogs(TAG, "----JNI getInfoFromJson: Json doesn't exist of is empty");
        }

        printCrossPromoLogs(TAG, "----JNI getInfoFromJson: returning value: '" + result + "'");

        return result;
    }

    /**
     * Checks that the html file for value exists and, if so, starts fetchWebviewParams; value must
     * be one of the three content types, otherwise the result is false. getFilePath must have run
     * first, since a null path makes new File throw NullPointerException.
     */
    public boolean CheckHtmlContent(int value)
    {
        boolean fileExists = false;

        printCrossPromoLogs(TAG, "----JNI CheckHtmlContent value_ = :" + value);
        logAsNiceContenteType("JAVA -> CheckHtmlContent");

        switch (value)
        {
            case CPContentTypes_MOREGAMES:
                printCrossPromoLogs(TAG, "----JNI CheckHtmlContent file for CPContentTypes_MOREGAMES:" +m_moreGamesfilePath);
                fileExists = isFileExists(m_moreGamesfilePath);
                break;

            case CPContentTypes_INTERSTITIAL:
                printCrossPromoLogs(TAG, "----JNI CheckHtmlContent file for CPContentTypes_INTERSTITIAL:" +m_interstitialfilePath);
                fileExists = isFileExists(m_interstitialfilePath);
                break;

                case CPContentTypes_BANNER:
                printCrossPromoLogs(TAG, "----JNI CheckHtmlContent file for CPContentTypes_BANNER:" +m_bannerfilePath);
                fileExists = isFileExists(m_bannerfilePath);
                break;

            default:
                break;
        }

        // fetchWebviewParams only queues work on the UI thread, so true here means the file was
        // found, not that the page has loaded.
        if (fileExists == true){
            fetchWebviewParams(value);
        }

        return fileExists;
    }

    /**
     * Returns the file content with line breaks removed, or null when the file is missing or
     * empty. Read errors are handled inside convertStreamToString, which returns the partial text.
     */
    public String getStringFromFile(String filePath)
    {
        printCrossPromoLogs(TAG, "----JNI getStringFromFile readLine = " + filePath);

        FileInputStream fin = null;
        File file = new File(filePath);
        String ret = null;

        if (file.exists() && file.length() >= 1)
        {
            try
            {
                printCrossPromoLogs(TAG, "----JNI getStringFromFile try");
                fin = new FileInputStream(file);
                ret = convertStreamToString(fin);
                fin.close();

            }
            catch (FileNotFoundException e)
            {
                printCrossPromoLogs(TAG, "----JNI getStringFromFile NOT FOUND = " + filePath);
            }
            catch (Exception e)
            {
                printCrossPromoLogs(TAG, "----JNI getStringFromFile can`t do fin.close() ");
            }
        }
        else
        {
            printCrossPromoLogs(TAG, "----JNI getStringFromFile file at " + filePath + " don`t exists or length is < 1");
            ret = null;
        }

        return ret;
    }

    /**
     * Reads every line using the platform default charset, UTF-8 on Android, and joins them
     * without separators, so lines a and b become ab. On a read error it returns the text read so
     * far.
     */
    public String convertStreamToString(InputStream is)
    {
        printCrossPromoLogs(TAG, "----JNI convertStreamToString");

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;

        try
        {
            printCrossPromoLogs(TAG, "----JNI convertStreamToString try{}");

            while ((line = reader.readLine()) != null)
            {
                printCrossPromoLogs(TAG, "----JNI convertStreamToString readLine = " + line);
                sb.append(line);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            printCrossPromoLogs(TAG, "----JNI convertStreamToString try{} -> catch");
            return sb.toString();
        }

        try
        {
            reader.close();
        }
        catch (IOException e)
        {
            printCrossPromoLogs(TAG, "----JNI convertStreamToString try{close reader} -> catch");
            e.printStackTrace();
        }



        return sb.toString();
    }

    /**
     * Only checks existence, so a directory at filePath also counts as existing.
     */
    public boolean isFileExists(String filePath)
    {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * A 2-character code is kept as is; any other length falls back to the country of the device's
     * primary locale. A null country throws at the length check.
     */
    public void setCountry(String country)
    {
        printCrossPromoLogs(TAG, "----setCountry :" + country);

        if (country.length() == 2)
        {
            m_country = country;
            printCrossPromoLogs(TAG, "----setCountry: m_country = country:" + m_country);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                m_country = m_context.getResources().getConfiguration().getLocales().get(0).getCountry();
            }
            else
            {
                m_country = m_context.getResources().getConfiguration().locale.getCountry();
            }

            printCrossPromoLogs(TAG, "----setCountry: m_country = device country :" + m_country);
        }

        printCrossPromoLogs(TAG, "----setCountry END: m_country = " + m_country);
    }

    /**
     * Compares dot-separated numeric versions part by part and returns the first difference,
     * positive when comparedTo is newer. Examples: ("2.4","2.5") gives -1 and ("3","2.5") gives 1.
     * A non-numeric part throws NumberFormatException.
     */
    int compareVersion(String comparedTo, String baseVersion)
    {
        StringTokenizer device = new StringTokenizer(comparedTo, ".");
        StringTokenizer webpage = new StringTokenizer(baseVersion, ".");

        int devCount = device.countTokens();
        int webCount = webpage.countTokens();
        int minCount = (devCount < webCount) ? devCount : webCount;

        for (int i = 0; i < minCount; i++)
        {
            int devVal = Integer.parseInt(device.nextToken());
            int webVal = Integer.parseInt(webpage.nextToken());

            if (devVal != webVal)
            {
                return devVal - webVal;
            }
        }

        // When all shared parts are equal the version with more parts is greater, so
        // ("2.5.1","2.5") gives 1 and ("2.5.0","2.5") also gives 1.
        return devCount - webCount;
    }

    /**
     * Recursively deletes the data folder, html files included. m_filePath must have been set by
     * getFilePath; otherwise string concatenation yields a path starting with "null".
     */
    public void deleteOldData()
    {
        String path = m_filePath + "/data/";
        File directory = new File(path);

        printCrossPromoLogs(TAG, "----Inside deleteOldData path:" + path);

        deleteDirectory(directory);
    }

    /**
     * Same as deleteOldData for the tmp folder under the files directory.
     */
    public void deleteOldTmpData()
    {
        String path = m_filePath + "/tmp/";
        File directory = new File(path);

        printCrossPromoLogs(TAG, "----Inside deleteOldTmpData path:" + path);

        deleteDirectory(directory);
    }

    /**
     * Deletes children depth-first, then the folder itself, and returns only whether that final
     * delete succeeded; a child that could not be deleted leaves the folder non-empty so the final
     * delete fails. A missing path returns false. For a plain file listFiles gives null, so the
     * method returns true without deleting it.
     */
    public boolean deleteDirectory(File path)
    {
        if (path.exists())
        {
            File[] files = path.listFiles();
            if (files == null)
            {
                return true;
            }
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isDirectory())
                {
                    deleteDirectory(files[i]);
                }
                else
                {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * Returns true only when the file existed and was deleted; a missing file returns false.
     */
    public boolean deleteZipfile(String filePath)
    {
        File zipFile = new File(filePath);

        printCrossPromoLogs(TAG, "----deleteZipfile with filePath = " + filePath);

        boolean result = false;

        if (zipFile.exists())
        {
            printCrossPromoLogs(TAG, "----deleteZipfile if(file.exists()) ");

            result = zipFile.delete();
        }
        else
        {
            printCrossPromoLogs(TAG, "----deleteZipfile !if(file.exists()) ");
        }

        printCrossPromoLogs(TAG, "----deleteZipfile result:" + result);

        return result;
    }

    /**
     * Bytes available to the app on the volume that holds the files directory; getAvailableBytes
     * needs API 18 or later.
     */
    public long getFreeSpace()
    {
        File path = m_context.getFilesDir();

        StatFs stat = new StatFs(path.getPath());

        return stat.getAvailableBytes();
    }

    /**
     * str is the zip size in bytes as text; the answer is whether free space covers twice that
     * size plus 1048576 bytes. An unparseable str counts as size 0, so only the 1048576-byte
     * margin is required.
     */
    public boolean checkSpaceAvailable(String str)
    {
        printCrossPromoLogs(TAG, "----checkSpaceAvailable str:" + str + " end");

        boolean result = false;
        long zipSize = 0;

        try
        {
            zipSize = Long.parseLong(str);

            printCrossPromoLogs(TAG, "----checkSpaceAvailable zipSize:" + zipSize);

        }
        catch (NumberFormatException e)
        {
            printCrossPromoLogs(TAG, "----checkSpaceAvailable Exception:");
            e.printStackTrace();
        }

        long space = getFreeSpace();

        printCrossPromoLogs(TAG, "----checkSpaceAvailable space:" + space);

        // Example: a zip of 10000000 bytes needs at least 21048576 free bytes.
        if (space >= 2 * zipSize + 1048576)
        {
            result = true;
        }

        printCrossPromoLogs(TAG, "----checkSpaceAvailable Returning:" + result);

        return result;
    }

    /**
     * Copies the data.zip bundled in the app assets to destPath and returns true when the whole
     * copy succeeded. A missing asset or an unwritable destination returns false.
     */
    public boolean copyDefaultZip(String destPath)
    {
        printCrossPromoLogs(TAG, "----inside copyDefaultZip destPath:" + destPath);

        boolean result = false;

        AssetManager am = m_context.getResources().getAssets();
        InputStream inputStream = null;

        try
        {
            inputStream = am.open("data.zip");

            if (inputStream != null)
            {
                printCrossPromoLogs(TAG, "----copyDefaultZip found");
            }

            FileOutputStream outputStream = new FileOutputStream(destPath);

            // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
            // bytesRead bytes of each chunk.
            byte[] tempBuffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(tempBuffer)) != -1)
            {
                outputStream.write(tempBuffer, 0, bytesRead);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();

            result = true;

        }
        catch (Exception e)
        {
            printCrossPromoLogs(TAG, "----copyDefaultZip failure:" + e.getLocalizedMessage());
            printCrossPromoLogs(TAG, "----copyDefaultZip failure e.stackMessage:" + e.getStackTrace());
        }

        return result;
    }

    /**
     * Returns the filenames value from the JSON file, or an empty string when the file, the object
     * or the key is missing; shouldDownload treats that empty result as nothing to download.
     */
    public String getZipDownloadURL(String filePath)
    {
        printCrossPromoLogs(TAG, "----JNI getZipDownloadURL");

        JSONObject cpJsonObject = readCurrentPromotionInfosFromJSONFile(filePath);
        boolean isConvertedToJSONObject = true;

        String result = "";

        if (cpJsonObject != null)
        {
            if (cpJsonObject.length() <= 0)
            {
                isConvertedToJSONObject = false;
                printCrossPromoLogs(TAG, "----JNI getZipDownloadURL tempContent.lenght() <= 0");
            }

            if (isConvertedToJSONObject)
            {
                printCrossPromoLogs(TAG, "----JNI getZipDownloadURL isConvertedToJson:" + cpJsonObject.toString());

                try
                {
                    result = cpJsonObject.getString("filenames");
                    printCrossPromoLogs(TAG, "----JNI getZipDownloadURL isConvertedToJson try to get the filename");

                }
                catch (JSONException e)
                {
                    printCrossPromoLogs(TAG, "----JNI getZipDownloadURL KEY filename NOT FOUND!!! ");
                }
            }
            else
            {
                printCrossPromoLogs(TAG, "----JNI getZipDownloadURL not ConvertedToJSON :" + cpJsonObject.toString());
            }
        }

        return result;
    }

    /**
     * Returns filesize from the JSON file, or 0 when the file, object or key is missing or the
     * value is not numeric; getInt also converts a numeric string such as "2048".
     */
    public Integer getZipSizeOnServer(String filePath)
    {
        printCrossPromoLogs(TAG, "----JNI getZipSizeOnServer");

        JSONObject cpJsonObject = readCurrentPromotionInfosFromJSONFile(filePath);
        boolean isConvertedToJSONObject = true;

        Integer result = 0;

        if (cpJsonObject == null || cpJsonObject.length() <= 0)
        {
            isConvertedToJSONObject = false;
            printCrossPromoLogs(TAG, "----JNI getZipSizeOnServer tempContent.lenght() <= 0");
        }

        if (isConvertedToJSONObject)
        {
            printCrossPromoLogs(TAG, "----JNI getZipSizeOnServer isConvertedToJson:" + cpJsonObject.toString());

            try
            {
                result = cpJsonObject.getInt("filesize");
                printCrossPromoLogs(TAG, "----JNI getZipSizeOnServer isConvertedToJson try to get the filesize");

            }
            catch (JSONException e)
            {
                printCrossPromoLogs(TAG, "----JNI getZipSizeOnServer KEY filename NOT FOUND!!! ");
            }
        }
        else
        {
            printCrossPromoLogs(TAG, "----JNI getZipSizeOnServer not ConvertedToJSON :" + cpJsonObject);
        }

        return result;
    }


    /**
     * Native hooks implemented in a library loaded through JNI; calling one before that library is
     * loaded throws UnsatisfiedLinkError, which resumeDownload catches for its call.
     */
    public native void showErrorCallback(int errorType);

    /**
     * Static, so resumeDownload can call it without an instance.
     */
    public static native void fetchDataOnIntervalPassedNative();

    public native void bannerOpenedCallback(String url);

    public native void bannerClosedCallback(String url);

    public native void bannerContinuedToURLCallback(String url);

    public native void moreGamesOpenedCallback(String url);

    public native void moreGamesClosedCallback(String url);

    public native void moreGamesContinuedToURLCallback(String url);

    public native void interstitialOpenedCallback(String url);

    public native void interstitialClosedCallback(String url);

    public native void interstitialContinuedToURLCallback(String url);

    public native void inGameLocationTriggeredCallback(String url);

    /**
     * Receives the old and new markers, zip URLs or date strings, and whether a download is due;
     * called by shouldDownload and IsNewDataAvailable.
     */
    public native void shouldDownloadCallbackNative(String oldDateModification, String newDateModification, boolean newContentAvailable);

    /**
     * Receives an action URL with the content type number and the current ID as text, or "Error"
     * for both when no type is set.
     */
    public native void trackCrossPromoActionCallBack(String url, String Type, String Id);

    public native void connectivityIssueCallback(String url);

    /**
     * Forwards every error code to showErrorCallback; the network case only adds a log line.
     */
    public void displayError(int errorType)
    {
        printCrossPromoLogs(TAG, "----Inside displayError with " + String.valueOf(errorType));

        if(errorType == CPErrorType_NET_NA)
        {
            printCrossPromoLogs(TAG, "----displayError: call connectivityIssueCallback" + String.valueOf(errorType));
        }

        showErrorCallback(errorType);
    }

    /**
     * Asks native code to fetch right away, without the throttle in fetchDataFromServer; a missing
     * native library is caught and nothing happens.
     */
    public static void resumeDownload()
    {
        printCrossPromoLogs(TAG, "----Inside resumeDownload");

        try
        {
            printCrossPromoLogs(TAG, "----On try call fetchDataOnIntervalPassedNative()");
            fetchDataOnIntervalPassedNative();
        }
        catch (UnsatisfiedLinkError e)
        {
            printCrossPromoLogs(TAG, "----Inside resumeDownload - catch UnsatisfiedLinkError ");
        }
    }


    /**
     * Maps m_contentType to a readable name for log lines; -1 and any other unknown value show as
     * " ??? " followed by the number.
     */
    public static void logAsNiceContenteType(String comingFrom)
    {
        String nameContenteType;
        if(m_contentType == CPContentTypes_MOREGAMES)
        {
            nameContenteType = "CPContentTypes_MOREGAMES";
        }
        else  if(m_contentType == CPContentTypes_INTERSTITIAL)
        {
            nameContenteType = "CPContentTypes_INTERSTITIAL";
        }
        else  if(m_contentType == CPContentTypes_BANNER)
        {
            nameContenteType = "CPContentTypes_BANNER";
        }
        else
        {
            nameContenteType = " ??? " + m_contentType;
        }

        printCrossPromoLogs(TAG, "----logAsNiceContenteType in " + comingFrom + " for "+m_contentType +" => CPContentTypes = "+nameContenteType);

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {
    }

    /**
     * Tears down only for the tracked activity: stops the timer, dismisses the popup, detaches the
     * anchor layout, drops the shared instance and unregisters the callbacks, so a later
     * getInstance and SetActivity start fresh. Events from other activities are ignored.
     */
    @Override
    public void onActivityDestroyed(Activity activity)
    {
        if (activity.equals(m_currentActivity))
        {
            printCrossPromoLogs(TAG, "onActivityDestroyed");

            if (m_timer != null)
            {
                m_timer.cancel();
            }

            if (m_popUp != null)
            {
                m_popUp.dismiss();
                m_popUp = null;
            }

            if (m_mainLayout != null)
            {
                // The parent is the activity content view that addContentView attached the layout
                // to; removing it detaches the layout from the destroyed activity.
                m_mainLayout.removeAllViewsInLayout();
                ((ViewGroup) m_mainLayout.getParent()).removeView(m_mainLayout);
                m_mainLayout = null;
            }

            // The next getInstance then builds a new object whose constructor resets all static
            // fields.
            m_instance = null;
            m_currentActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            m_currentActivity = null;
        }
    }

    /**
     * Pauses both WebViews while the tracked activity is paused. pauseTimers is process-wide and
     * affects every WebView in the app until resumeTimers runs in onActivityResumed.
     */
    @Override
    public void onActivityPaused(Activity activity)
    {
        if (activity.equals(m_currentActivity))
        {
            printCrossPromoLogs(TAG, "OnActivityPaused");

            if (m_webView != null)
            {
                m_webView.onPause();
                m_webView.pauseTimers();
            }

            if (m_externalView != null)
            {
                m_externalView.onPause();
                m_externalView.pauseTimers();
            }
        }
    }


    /**
     * Resumes both WebViews and recomputes launch days, which also moves the last-launch time to
     * now.
     */
    @Override
    public void onActivityResumed(Activity activity)
    {
        if (activity.equals(m_currentActivity))
        {
            printCrossPromoLogs(TAG, "OnActivityResumed");

            // The new counts only reach the page through the next setGameParamNative call with
            // params that lack those keys, since existing keys are not overwritten.
            calculateStaticGameData();

            if (m_webView != null)
            {
                m_webView.onResume();
                m_webView.resumeTimers();
            }

            if (m_externalView != null)
            {
                m_externalView.onResume();
                m_externalView.resumeTimers();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    /**
     * Clears the busy flag; if it is already clear this only logs. comingFrom only labels the log
     * line.
     */
    private void setComputingDisplayToFalse(String comingFrom){
        if(m_isComputingDisplay == true)
        {
            m_isComputingDisplay = false;
            printCrossPromoLogs(TAG, "-----"+comingFrom+" m_isComputingDisplay is "+m_isComputingDisplay+" -> SOMETHING WAS COMPUTING -> m_isComputingDisplay should be true: "+m_isComputingDisplay);
        }else{
            printCrossPromoLogs(TAG, "-----"+comingFrom+" m_isComputingDisplay is NOT COMPUTING -> SHOULD IGNORE THIS REQUEST");
        }
    }

    /**
     * Sets the busy flag unless it is already set, in which case it only logs.
     */
    private void setComputingDisplayToTrue(String comingFrom){
        if(m_isComputingDisplay == true)
        {
            printCrossPromoLogs(TAG, "-----"+comingFrom+" m_isComputingDisplay is "+m_isComputingDisplay+" -> SOMETHING COMPUTING -> IGNORE THIS REQUEST");
        }else{
            m_isComputingDisplay = true;
            printCrossPromoLogs(TAG, "-----"+comingFrom+" m_isComputingDisplay is NOT COMPUTING -> SHOULD PROCESS THIS REQUEST and m_isComputingDisplay should be true: "+m_isComputingDisplay);

        }
    }

    /**
     * Returns the busy flag; comingFrom only labels the log line.
     */
    private boolean isComputingDisplay(String comingFrom){
        if(m_isComputingDisplay == true)
        {
            printCrossPromoLogs(TAG, "-----"+comingFrom+" m_isComputingDisplay is SOMETHING COMPUTING -> SHOULD IGNORE THIS REQUEST");
        }else{
            printCrossPromoLogs(TAG, "-----"+comingFrom+" m_isComputingDisplay is NOT COMPUTING -> SHOULD PROCESS THIS REQUEST");
        }

        return m_isComputingDisplay;
    }

    /**
     * True when an active network exists and reports connected. It reads m_currentActivity, so
     * SetActivity must have run, and the app needs the network-state permission.
     */
    public static boolean hasNetworkConnection()
    {
        ConnectivityManager cm = (ConnectivityManager) m_currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }



    /**
     * Entry point for showing content of the given type, ignored while a previous show is still
     * running. Otherwise it queues removal of any current view, sets the busy flag, switches
     * m_contentType and starts the file check; a missing html file clears the flag and reports NA
     * for the new type. removeWebview must come before the flag is set, since it does nothing
     * while the flag is set.
     */
    public void showWebview(int type)
    {
        if(isComputingDisplay("showWebview") == false) {
            removeWebview(m_contentType);
            setComputingDisplayToTrue("showWebview");

            // Set before CheckHtmlContent, which picks the html file by m_contentType.
            m_contentType = type;

            printCrossPromoLogs(TAG, "-----showWebview start");
            logAsNiceContenteType("showWebview");

            if (CheckHtmlContent(m_contentType)) {
                printCrossPromoLogs(TAG, "-----showWebview CheckHtmlContent(m_contentType) -> return TRUE");
            }else{
                printCrossPromoLogs(TAG, "-----showWebview FILE NOT EXISTS AT PATH: "+getCurrentFilePath());
                printCrossPromoLogs(TAG, "-----showWebview !CheckHtmlContent(m_contentType)");
                setComputingDisplayToFalse("showWebview");
                removeWebViewAndTriggerNAError();
            }
        }
    }

    /**
     * Second stage of a show, run on the UI thread: sizes and places the popup from the page's
     * values, shows the already loaded m_webView in it, installs the client that turns page links
     * into actions, and then asks the page to display.
     */
    public void showWebviewRunnable()
    {

        printCrossPromoLogs(TAG, "-----showWebviewRunnable()");
        m_currentActivity.runOnUiThread(new Runnable()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void run()
            {
                printCrossPromoLogs(TAG, "-----showWebview START run");

                int x = 0, y = 0, iWidth = 0, iHeight = 0;

                // The popup fills the whole decor view only for an interstitial whose page
                // reported version 2.5 or later.
                if (m_fullscreen && m_fullscreenFromHtml)
                {
                    iWidth = m_width;
                    iHeight = m_height;
                }
                else
                {
                    // Sizes are percentages of the decor size, floored: width "80" on a 1080-pixel
                    // screen gives 864, height "33.3" on 1920 gives 639. Non-numeric strings throw
                    // NumberFormatException on the UI thread.
                    iWidth = (int) Math.floor(m_width * Float.parseFloat(m_strWidthFromHtml) / 100f);
                    iHeight = (int) Math.floor(m_height * Float.parseFloat(m_strHeightFromHtml) / 100f);
                    int iPosition = Integer.parseInt(m_strPositionFromHtml);

                    printCrossPromoLogs(TAG, "-----showWebview m_width = " +m_width+" && m_height = "+m_height);
                    printCrossPromoLogs(TAG, "-----showWebview m_strWidthFromHtml = " +m_strWidthFromHtml+" &&  m_strHeightFromHtml = "+m_strHeightFromHtml+" && m_strPositionFromHtml = "+m_strPositionFromHtml);
                    printCrossPromoLogs(TAG, "-----showWebview width = " +iWidth+" && height = "+iHeight);

                    // Vertical center wins over bottom, horizontal center over right; with neither
                    // bit the offset stays 0, top or left. Example: position 36 = HRIGHT (32) +
                    // VBOTTOM (4) on a 1080 by 1920 screen with a 540 by 480 popup gives x 540 and
                    // y 1440.
                    if ((iPosition & VCENTER) == VCENTER){
                        printCrossPromoLogs(TAG, "-----showWebview VCENTER");
                        y = (m_height - iHeight) / 2;
                    }else if ((iPosition & VBOTTOM) == VBOTTOM){
                        printCrossPromoLogs(TAG, "-----showWebview BOTTOM");
                        y = m_height - iHeight;
                    }

                    if ((iPosition & HCENTER) == HCENTER){
                        printCrossPromoLogs(TAG, "-----showWebview HCENTER");
                        x = (m_width - iWidth) / 2;
                    }else if ((iPosition & HRIGHT) == HRIGHT){
                        printCrossPromoLogs(TAG, "-----showWebview RIGHT");
                        x = m_width - iWidth;
                    }
                }

                printCrossPromoLogs(TAG, "----showWebview x:" + x + " y:" + y + " width:" + iWidth + " height:" + iHeight);

                // The anchor layout is created once and added over the activity content; later
                // shows reuse it until removeWebview or onActivityDestroyed removes it.
                if (m_mainLayout == null)
                {
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 0);
                    m_mainLayout = new LinearLayout(m_context);
                    m_mainLayout.setLayoutParams(params);
                    m_mainLayout.setPadding(0, 0, 0, 0);
                    m_mainLayout.setBackgroundColor(0x00000000);
                    m_mainLayout.setFocusable(false);

                    m_mainLayout.setGravity(Gravity.NO_GRAVITY);

                    m_currentActivity.addContentView(m_mainLayout, params);
                }

                // m_webView is the instance fetchWebviewParams built and loaded, so the page keeps
                // its state and values from the fetch stage.
                m_popUp = new PopupWindow(m_webView, iWidth, iHeight);

                // With clipping off the popup can be placed at any window coordinates; a null
                // background keeps the transparent page transparent.
                m_popUp.setClippingEnabled(false);
                m_popUp.setBackgroundDrawable(null);

                // Banners stay non-focusable so the game keeps key and touch input around them;
                // other types take focus, which also sends the back key to the WebView's
                // onKeyPreIme.
                if (m_contentType != CPContentTypes_BANNER)
                {
                    m_popUp.setFocusable(true);

                    if (m_fullscreen && !m_fullscreenFromHtml)
                    {
                        final int popupWidth = iWidth;
                        final int popupHeight = iHeight;

                        // Swallow touches that fall outside the popup area
                        m_popUp.setTouchInterceptor(new View.OnTouchListener()
                        {
                            // Coordinates are relative to the popup; returning true consumes the
                            // touch, false lets it reach the WebView.
                            public boolean onTouch(View v, MotionEvent event) {
                                printCrossPromoLogs(TAG, "----clic view: " + v + ", x: "
                                        + event.getX() + ", y: " + event.getY());
                                if (     event.getX() < 0 || event.getX() > popupWidth
                                        || event.getY() < 0 || event.getY() > popupHeight) {
                                    printCrossPromoLogs(TAG, "ignored");
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                }

                // With NO_GRAVITY, x and y are offsets from the top-left of the window.
                m_popUp.showAtLocation(m_mainLayout, Gravity.NO_GRAVITY, x, y);

                m_isJavaCalled = true;

                // Replaces the fetch-stage client, so from here on navigations are reported and
                // link schemes are treated as user actions.
                m_webView.setWebViewClient(new WebViewClient()
                {

                    public void onPageFinished(WebView view, String url)
                    {
                        printCrossPromoLogs(TAG, "----m_webView: onPageFinished url:" + url);

                        // The data URL is rebuilt if needed so the comparison below has a value to
                        // compare against.
                        if (m_datafilePath == null)
                        {
                            getFilePath();
                        }

                        if (!url.equals(m_datafilePath))
                        {


                            if (url.startsWith(URL_ACTION_HTTP) || url.startsWith(URL_ACTION_EXTERNAL) || url.startsWith(URL_ACTION_EXTERNALS) || url.startsWith(URL_ACTION_BACK))
                            {
                                if (hasNetworkConnection())
                                {
                                    countinuedToURLCallBack(url);
                                }
                            }
                            else
                            {
                                callTrackingCallBack(url);
                            }
                        }

                        if(m_isJavaCalled == true)
                        {
                            printCrossPromoLogs(TAG, "---- m_webView.setWebViewClient onPageFinished call callJavaScriptFunctionAndGetResultBack for type:" + m_contentType);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                    {
                        printCrossPromoLogs(TAG, "----m_webView: onReceivedError type:" + description + " " + failingUrl);

                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {

                        printCrossPromoLogs(TAG, "----shouldOverrideUrlLoading url is:" + url);

                        if (url.startsWith(URL_ACTION_EXIT) || url.equalsIgnoreCase(m_datafilePath))
                        {
                            printCrossPromoLogs(TAG, "----Exit url");

                            removeWebViewAndTriggerClosedCallBack();

                            return true;
                        }
                        else if (url.startsWith(URL_ACTION_INGAME_LOCATION))
                        {
                            printCrossPromoLogs(TAG, "----InGameLocation url");

                            removeWebViewAndTriggerClosedCallBack();

                            callTrackingCallBack(url);

                            inGameLocationTriggeredCallback(url.substring(URL_ACTION_INGAME_LOCATION.length()));

                            return true;
                        }
                        else if (url.startsWith(URL_ACTION_HTTP) || url.startsWith(URL_ACTION_HTTPS) || url.startsWith(URL_ACTION_PURCHASE))
                        {
                            printCrossPromoLogs(TAG, "----URL_ACTION: " + url);

                            // Offline, the NA network error is reported and the link is dropped
                            // while the view stays open.
                            if (!hasNetworkConnection())
                            {

                                displayError(CPErrorType_NET_NA);



                                return true;
                            }

                            if (url.startsWith(URL_ACTION_PURCHASE))
                            {
                                printCrossPromoLogs(TAG, "----Purchase View opened");

                                if (m_store.equalsIgnoreCase("google") == true)
                                {
                                    printCrossPromoLogs(TAG, "----Purchase View opened: Store is google");

                                    String productId = url.substring(URL_ACTION_PURCHASE.length());

                                    printCrossPromoLogs(TAG, "----Purchase View opened: Google productId = " + productId);

                                    int indX = productId.indexOf("&");

                                    if (indX > -1)
                                    {
                                        printCrossPromoLogs(TAG, "----Purchase View opened: Google indX = " + indX);

                                        productId = productId.substring(0, productId.indexOf("&"));
                                        String url2 = "market://details?id=" + productId;

                                        printCrossPromoLogs(TAG, "----Purchase View opened 2");

                                        PackageManager pm = m_currentActivity.getPackageManager();
                                        Intent myIntent = pm.getLaunchIntentForPackage("com.android.vending");
                                        ComponentName comp = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");

                                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                        myIntent.setComponent(comp);
                                        myIntent.setData(Uri.parse(url2));

                                        countinuedToURLCallBack(url);


                                        m_currentActivity.startActivity(myIntent);
                                    }
                                    else
                                    {
                                        printCrossPromoLogs(TAG, "----Purchase View NOT opened: Google indX = " + indX + " productID = " + productId);
                                        removeWebViewAndTriggerClosedCallBack();
                                        return true;
                                    }
                                }
                                else if (m_store.equalsIgnoreCase("amazon") == true)
                                {
                                    String amazonUrl = "http://www.amazon.com/gp/mas/dl/android?" + url.substring(URL_ACTION_PURCHASE.length());

                                    printCrossPromoLogs(TAG, "----Purchase View opened 3");

                                    Uri uri = null;
                                    Intent intent2 = null;

                                    printCrossPromoLogs(TAG, "----Purchase View opened 4");

                                    uri = Uri.parse(amazonUrl);

                                    intent2 = new Intent(Intent.ACTION_VIEW);
                                    intent2.setData(uri);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                                    countinuedToURLCallBack(url);

                                    m_currentActivity.startActivity(intent2);

                                }
                                else
                                {
                                    printCrossPromoLogs(TAG, "----Invalid store ???????? Defined STORE = " + m_store);
                                }

                                // Every purchase branch, including an unknown store, reaches this
                                // close.
                                printCrossPromoLogs(TAG, "----Closing View After Purchase");

                                removeWebViewAndTriggerClosedCallBack();
                                return true;
                            }
                            else if (url.startsWith(URL_ACTION_HTTP) || url.startsWith(URL_ACTION_HTTPS))
                            {

                                // Plain http and https links are reported, the view closed, then
                                // the link opened in an outside app. The report comes first
                                // because the close resets m_contentType to -1, after which the
                                // type-specific continued callback would not fire.
                                printCrossPromoLogs(TAG, "----HTTP View opened url:" + url);

                                Uri uri = null;
                                Intent intent2 = null;

                                countinuedToURLCallBack(url);

                                removeWebViewAndTriggerClosedCallBack();

                                uri = Uri.parse(url);

                                intent2 = new Intent(Intent.ACTION_VIEW);
                                intent2.setData(uri);
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                                m_currentActivity.startActivity(intent2);

                                return true;
                            }

                            printCrossPromoLogs(TAG, "----Reeturning false url:" + url);
                            return false;
                        }
                        else if (url.startsWith(URL_ACTION_EXTERNAL) || url.startsWith(URL_ACTION_EXTERNALS))
                        {
                            printCrossPromoLogs(TAG, "----URL_ACTION_EXTERNAL:" + url);

                            if (!hasNetworkConnection())
                            {
                                displayError(CPErrorType_NET_NA);


                                return true;
                            }
                            // Reported before the view opens, while m_contentType still holds the
                            // type.
                            countinuedToURLCallBack(url);

                            printCrossPromoLogs(TAG, "----URL_ACTION_EXTERNAL after hasNetworkConnection() :" + url);

                            String urlchanged = "";

                            if (url.startsWith(URL_ACTION_EXTERNAL))
                            {
                                urlchanged = url.replaceFirst(URL_ACTION_EXTERNAL, URL_ACTION_HTTP);
                            }
                            else
                            {
                                urlchanged = url.replaceFirst(URL_ACTION_EXTERNALS, URL_ACTION_HTTPS);
                            }

                            if (!urlchanged.isEmpty() && !urlchanged.equalsIgnoreCase(URL_ACTION_HTTP) && !urlchanged.equalsIgnoreCase(URL_ACTION_HTTPS))
                            {
                                printCrossPromoLogs(TAG, "----URL_ACTION_EXTERNAL changed:" + urlchanged);

                                // Back in the external view first hides the keyboard if it was
                                // shown, otherwise goes back in history, and at the first page
                                // closes both views.
                                m_externalView = new WebView(m_context)
                                {
                                    @Override
                                    public boolean onKeyPreIme(int keyCode, KeyEvent event)
                                    {
                                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                                        {
                                            printCrossPromoLogs(TAG, "External: Back press detected.");
                                            InputMethodManager manager = (InputMethodManager) m_currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                            if (manager.hideSoftInputFromWindow(this.getWindowToken(), 0))
                                            {
                                                printCrossPromoLogs(TAG, "External: Keyboard was closed");
                                            }
                                            else if (m_externalView.canGoBack() == true)
                                            {
                                                printCrossPromoLogs(TAG, "External: Going back");
                                                m_externalView.goBack();
                                            }
                                            else
                                            {
                                                printCrossPromoLogs(TAG, "External: Closing the views");
                                                removeWebViewAndTriggerClosedCallBack();
                                            }
                                        }
                                        else
                                        {
                                            return false;
                                        }
                                        return true;
                                    }
                                };

                                m_externalView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                m_externalView.setVerticalScrollBarEnabled(false);
                                m_externalView.setHorizontalScrollBarEnabled(false);

                                WebSettings webSettings = m_externalView.getSettings();
                                webSettings.setJavaScriptEnabled(true);
                                webSettings.setDomStorageEnabled(true);

                                webSettings.setBuiltInZoomControls(false);
                                webSettings.setDisplayZoomControls(false);

                                webSettings.setUseWideViewPort(false);

                                // Full-size wrapper so the external popup content fills m_width by
                                // m_height.
                                LinearLayout mainLayoutExternal = new LinearLayout(m_context);
                                mainLayoutExternal.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                mainLayoutExternal.addView(m_externalView);

                                // Uses the width and height captured at the last
                                // injectHTMLParameter call.
                                m_popUpExternal = new PopupWindow(mainLayoutExternal, m_width, m_height);
                                m_popUpExternal.setClippingEnabled(false);
                                m_popUpExternal.setBackgroundDrawable(null);
                                m_popUpExternal.setFocusable(true);

                                // Anchored to m_mainLayout, which showWebviewRunnable created
                                // before this client could receive any link.
                                m_popUpExternal.showAtLocation(m_mainLayout, Gravity.FILL, 0, 0);
                                m_popUpExternal.update();

                                m_externalView.setWebViewClient(new WebViewClient()
                                {
                                    public void onPageFinished(WebView view, String url)
                                    {
                                        if (m_externalView == null)
                                        {
                                            return;
                                        }
                                        // Inserts a fixed header with back and exit buttons into the external page
                                        view.loadUrl("javascript:if(!CP2_isInit) {var CP2_isInit = true;var headers = document.body.getElementsByTagName('header');if(headers.length > 0 && headers[0].parentNode == document.body) {var spacer2 = document.createElement('div');spacer2.setAttribute('style', 'width:100%; min-height:36px; height:36px;');headers[0].insertBefore(spacer2, headers[0].firstChild);}var spacer = document.createElement('div');spacer.setAttribute('style', 'width:100%; min-height:36px; height:36px;');document.body.insertBefore(spacer, document.body.firstChild);var div = document.createElement('div');div.setAttribute('style', 'background-color:white;border:1px solid white;width:100%;min-height:36px;height:36px !important;position:fixed; top:0; left:0;z-index:99999;');div.innerHTML =  \"<a href='back://'><img src='https://cp-assets.example/cp2/back-button.png' style='width:auto;height:34px;position:fixed;left:0;' /></a>\";div.innerHTML += \"<a href='exit://'><img src='https://cp-assets.example/cp2/Exit-Sign-Button-PSD.jpg' style='width:auto;height:34px;position:fixed;top:0;right:0;' /></a>\";document.body.appendChild(div);}");
                                    }

                                    @Override
                                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                                    {
                                        // Only errors that mean the page cannot load at all, such
                                        // as a failed host lookup, a connection failure or a
                                        // timeout, close the views; other error codes are only
                                        // logged.
                                        if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_FILE_NOT_FOUND || errorCode == ERROR_BAD_URL
                                                || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT)
                                        {
                                            removeWebViewAndTriggerClosedCallBack();
                                        }

                                        printCrossPromoLogs(TAG, "---- fetchWebviewParams m_webViewTemp.setWebViewClient onReceivedError errorCode:" + errorCode + " description: " + description + " failingUrl: " + failingUrl + " ");
                                    }

                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                                    {
                                        printCrossPromoLogs(TAG, "----m_externalView: shouldOverrideUrlLoading url is:" + url);

                                        if (url.startsWith(URL_ACTION_EXIT))
                                        {
                                            printCrossPromoLogs(TAG, "----m_externalView: Exit url");
                                            removeWebViewAndTriggerClosedCallBack();
                                            return true;
                                        }
                                        else if (url.startsWith(URL_ACTION_BACK))
                                        {
                                            if (view.canGoBack())
                                            {
                                                printCrossPromoLogs(TAG, "----m_externalView: BACK url do");
                                                view.goBack();
                                                printCrossPromoLogs(TAG, "----m_externalView: getUrl = " + view.getUrl());
                                            }
                                            else
                                            {
                                                printCrossPromoLogs(TAG, "----m_externalView: BACK url last level exit");
                                                removeWebViewAndTriggerClosedCallBack();
                                            }

                                            return true;
                                        }
                                        else
                                        {
                                            // Any other link is loaded in this same external view.
                                            view.loadUrl(url);
                                            printCrossPromoLogs(TAG, "----m_externalView: shouldOverrideUrlLoading end");

                                            return false;
                                        }
                                    }
                                });

                                printCrossPromoLogs(TAG, "----m_externalView: External View open normal URL");
                                m_externalView.loadUrl(urlchanged);
                                printCrossPromoLogs(TAG, "----m_externalView: External View opened");

                                return true;
                            }
                            else
                            {
                                printCrossPromoLogs(TAG, "----URL_ACTION_EXTERNAL after urlchanged IS EMPTY!!!!!!!!!");

                                removeWebViewAndTriggerClosedCallBack();
                                return true;
                            }
                        }
                        else
                        {
                            printCrossPromoLogs(TAG, "----Coming to this else");
                            removeWebViewAndTriggerClosedCallBack();

                            return true;
                        }
                    }
                });

                // Asks the page to display, after the popup is shown and the new client installed,
                // within the same UI-thread task.
                callJavaScriptFunctionAndGetResultBack("display");
            }
        });
    }

    /**
     * Closes the current content and fires the closed callbacks once: afterwards m_contentType is
     * -1, so a second close event, such as the back key plus an exit link, does nothing. The
     * callbacks run right away, while the view removal is queued on the UI thread.
     */
    public void removeWebViewAndTriggerClosedCallBack()
    {
        logAsNiceContenteType("removeWebViewAndTriggerClosedCallBack");

        if(m_contentType != -1)
        {
            removeWebview(m_contentType);
            triggerClosedCallBack();

            // Reset last, because triggerClosedCallBack chooses its callback by m_contentType.
            m_contentType = -1;
        }

    }

    /**
     * Reports the NA error for the current type, using the more-games code for any other value
     * including -1, then removes the view; m_contentType is left unchanged. Callers clear the busy
     * flag first so the removal is not skipped.
     */
    private void removeWebViewAndTriggerNAError()
    {
        if(m_contentType == CPContentTypes_INTERSTITIAL)
        {
            displayError(CPErrorType_INTERSTITIAL_NA);
            printCrossPromoLogs(TAG, "-----removeWebViewAndTriggerNAError -> GO AND DISPLAY POPUP for INTERSTIAL");
        }else if(m_contentType == CPContentTypes_BANNER)
        {
            displayError(CPErrorType_BANNER_NA);
            printCrossPromoLogs(TAG, "-----removeWebViewAndTriggerNAError -> GO AND DISPLAY POPUP for BANNER");
        }else{
            displayError(CPErrorType_MOREGAMES_NA);
            printCrossPromoLogs(TAG, "-----removeWebViewAndTriggerNAError -> GO AND DISPLAY POPUP for MOREGAMES");
        }

        removeWebview(m_contentType);
    }

    private void triggerClosedCallBack()
    {
        printCrossPromoLogs(TAG, "----triggerClosedCallBack called");
        callTrackingCallBack(URL_ACTION_EXIT);

        switch (m_contentType)
        {
            case CPContentTypes_MOREGAMES:
                moreGamesClosedCallback(String.valueOf(m_moreGamesID));
                break;
            case CPContentTypes_INTERSTITIAL:
                interstitialClosedCallback(String.valueOf(m_interstitialID));
                break;
            case CPContentTypes_BANNER:
                bannerClosedCallback(String.valueOf(m_bannerID));
                break;
        }
    }

    /**
     * Sends the tracking event first, then the continued callback for the current type with the
     * full URL.
     */
    private void countinuedToURLCallBack(String url)
    {
        printCrossPromoLogs(TAG, "----countinuedToURLCallBack called with url = " + url);

        callTrackingCallBack(url);

        switch (m_contentType)
        {
            case CPContentTypes_MOREGAMES:
                moreGamesContinuedToURLCallback(url);
                break;
            case CPContentTypes_INTERSTITIAL:
                interstitialContinuedToURLCallback(url);
                break;
            case CPContentTypes_BANNER:
                bannerContinuedToURLCallback(url);
                break;
        }
    }

    /**
     * The type goes out as its number in text, e.g. "2" with the interstitial ID; with no known
     * type both fields are "Error".
     */
    private void callTrackingCallBack(String url)
    {
        printCrossPromoLogs(TAG, "----callTrackingCallBack called with url = " + url);

        switch (m_contentType)
        {
            case CPContentTypes_MOREGAMES:
                printCrossPromoLogs(TAG, "----callTrackingCallBack called for MOREGAMES");
                trackCrossPromoActionCallBack(url, String.valueOf(m_contentType), String.valueOf(m_moreGamesID));
                break;
            case CPContentTypes_INTERSTITIAL:
                printCrossPromoLogs(TAG, "----callTrackingCallBack called for INTERSTITIAL");
                trackCrossPromoActionCallBack(url, String.valueOf(m_contentType), String.valueOf(m_interstitialID));
                break;
            case CPContentTypes_BANNER:
                printCrossPromoLogs(TAG, "----callTrackingCallBack called for BANNER");
                trackCrossPromoActionCallBack(url, String.valueOf(m_contentType), String.valueOf(m_bannerID));
                break;
            default:
                printCrossPromoLogs(TAG, "----callTrackingCallBack called for ERRORR???????");
                trackCrossPromoActionCallBack(url, "Error", "Error");
                break;
        }
    }

    /**
     * Closes only the external popup and view on the UI thread, leaving the promo popup shown; the
     * page is blanked with empty data before the client is detached and the reference dropped.
     */
    public void removeExternalWebview()
    {
        printCrossPromoLogs(TAG, "-----removeExternalWebview start -");

        m_currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                printCrossPromoLogs(TAG, "-----removeExternalWebview run");

                if (m_popUpExternal != null)
                {
                    m_popUpExternal.dismiss();
                    m_popUpExternal = null;
                }

                if (m_externalView != null)
                {
                    m_externalView.stopLoading();

                    m_externalView.loadData("", "text/html", "utf-8");
                    m_externalView.setWebViewClient(null);
                    m_externalView = null;
                }
            }
        });
    }

    /**
     * Queues teardown of both WebViews, both popups and the anchor layout on the UI thread, and is
     * skipped entirely while the show chain is busy. Each WebView is paused, stopped and blanked
     * with about:blank before its client is cleared, so no page keeps running or calls back after
     * the reference is dropped.
     */
    public void removeWebview(int value)
    {

        if(isComputingDisplay("removeWebview") == false){

            printCrossPromoLogs(TAG, "-----removeWebview start with type: " + value);

            m_currentActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    printCrossPromoLogs(TAG, "-----removeWebview run");

                    if (m_externalView != null)
                    {
                        m_externalView.onPause();
                        m_externalView.stopLoading();
                        m_externalView.loadUrl("about:blank");
                        m_externalView.setWebViewClient(null);
                        m_externalView = null;

                        printCrossPromoLogs(TAG, "-----removeWebview m_externalView removed");
                    }

                    if (m_webView != null)
                    {
                        m_webView.onPause();

                        m_webView.stopLoading();
                        m_webView.loadUrl("about:blank");
                        m_webView.setWebViewClient(null);
                        m_webView = null;

                        printCrossPromoLogs(TAG, "-----removeWebview m_webView removed");
                    }

                    if (m_popUp != null && m_popUp.isShowing())
                    {
                        m_popUp.dismiss();
                        m_popUp = null;

                        printCrossPromoLogs(TAG, "-----removeWebview m_popUp removed");
                    }

                    if (m_popUpExternal != null)
                    {
                        m_popUpExternal.dismiss();
                        m_popUpExternal = null;

                        printCrossPromoLogs(TAG, "-----removeWebview m_popUpExternal removed");
                    }

                    // With the anchor removed, the next showWebviewRunnable creates and adds a new
                    // one.
                    if (m_mainLayout != null)
                    {
                        m_mainLayout.removeAllViewsInLayout();
                        ((ViewGroup) m_mainLayout.getParent()).removeView(m_mainLayout);
                        m_mainLayout = null;

                        printCrossPromoLogs(TAG, "-----removeWebview m_mainLayout removed");
                    }

                    printCrossPromoLogs(TAG, "-----removeWebview end");
                }
            });
        }

    }

}
