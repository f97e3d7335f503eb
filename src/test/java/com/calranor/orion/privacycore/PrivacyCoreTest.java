package com.calranor.orion.privacycore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.calranor.orion.privacycore.playagesignals.PlayAgeSignalsEvents;
import com.calranor.orion.privacycore.playagesignals.PlayAgeSignalsFacade;
import com.calranor.orion.privacycore.playagesignals.PlayAgeSignalsTestMode;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import servers.PrivacyBackend;
import testing.RecordedEvents;

@RunWith(RobolectricTestRunner.class)
public class PrivacyCoreTest {
    private static final String SECRET = "0123456789abcdef";
    // GDPR for DE, where consent and marketing differ, and translations in en, fr and fr-CA
    private static final String RULES = "{\"Version\":3,"
            + "\"LegalUrls\":{\"PrivacyPolicyUrl\":\"https://legal.example/de-privacy\"},"
            + "\"Translations\":["
            + "{\"LanguageCode\":\"en\",\"LanguageVariants\":[],\"Texts\":[{\"Key\":\"Title\",\"Value\":\"Privacy\"},{\"Key\":\"Ok\",\"Value\":\"OK\"}]},"
            + "{\"LanguageCode\":\"fr\",\"LanguageVariants\":[],\"Texts\":[{\"Key\":\"Title\",\"Value\":\"Confidentialité\"}]},"
            + "{\"LanguageCode\":\"fr-CA\",\"LanguageVariants\":[],\"Texts\":[{\"Key\":\"Title\",\"Value\":\"Vie privée\"}]}],"
            + "\"Territories\":[{\"Regulation\":\"GDPR\",\"IsoCodes\":[\"DE\",\"FR\"]}],"
            + "\"MarketingAndAnalytics\":{\"Analytics\":[\"Stats\"],\"Marketing\":[\"Ads\",\"Mail\"],\"AppTrackingTransparencyTrigger\":2},"
            + "\"Regulations\":[{\"Regulation\":\"GDPR\",\"AgeGroupRules\":["
            + "{\"AgeFrom\":0,\"AgeTo\":15,\"FeaturesAllowed\":[],\"IsConsent\":true},"
            + "{\"AgeFrom\":16,\"AgeTo\":9999,\"FeaturesAllowed\":[\"Stats\",\"Ads\"],\"IsAnalyticsAllowed\":true,"
            + "\"IsChangeAllowed\":true,\"IsMarketingAllowed\":true,\"IsConsent\":false}]}]}";

    private final RecordedEvents csharp = new RecordedEvents();
    private Activity activity;
    private PrivacyCore core;

    @Before
    public void start() throws Exception {
        PrivacyBackend.Start();
        PrivacyBackend.Reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        core = new PrivacyCore(activity, csharp.as(PrivacyCoreEvents.class), true);
    }

    @Test
    public void offlineInitialisationUsesTheMockLocationAndTheDefaultRules() {
        core.Initialize("", "", 0, "", "JP", true);
        assertEquals("OnInitialized(JP, )", csharp.await("OnInitialized"));
        assertEquals("JP", core.GetUserRegion());
        assertEquals("WW", core.GetUserRegulation());
        assertEquals("https://legal.calranor.example/privacy", core.GetLegalUrl("PrivacyPolicyUrl"));
        assertEquals("Accept", core.GetTranslation("en", "US", "AcceptButton"));
        assertFalse(core.GetAgeGateCompleted());
        core.SetUserAge(30);
        assertTrue(core.GetAgeGateCompleted());
        assertTrue(core.GetIsMarketingAllowed());
    }

    @Test
    public void onlineInitialisationTakesTheRegionAndRulesFromTheBackend() {
        PrivacyBackend.s_zone = "DE";
        PrivacyBackend.s_firstPartyAgeGate = true;
        PrivacyBackend.s_rules = RULES;
        core.Initialize("game", "game-rules", 5, "", null, false);
        assertEquals("OnInitialized(DE, )", csharp.await("OnInitialized"));

        assertEquals("GDPR", core.GetUserRegulation());
        assertTrue(core.ShouldUseAgeRange());
        assertEquals("https://legal.example/de-privacy", core.GetLegalUrl("PrivacyPolicyUrl"));
        assertEquals("", core.GetLegalUrl("Unknown"));
        assertEquals("Vie privée", core.GetTranslation("fr", "CA", "Title"));
        assertEquals("Confidentialité", core.GetTranslation("fr", "BE", "Title"));
        assertEquals("OK", core.GetTranslation("fr", "CA", "Ok"));
        assertEquals(2, core.GetAppTrackingTransparencyTrigger());

        core.SetUserAge(12);
        assertTrue(core.GetIsConsent());
        assertFalse(core.GetIsMarketingAllowed());
        assertEquals(15, core.GetAgeTo());
        assertArrayEquals(new String[0], core.GetMarketingRules());
        core.SetUserAge(20);
        assertFalse(core.GetIsConsent());
        assertTrue(core.GetIsAnalyticsAllowed() && core.GetIsChangeAllowed());
        assertArrayEquals(new String[]{"Stats", "Ads"}, core.GetFeaturesAllowed());
        assertArrayEquals(new String[]{"Ads"}, core.GetMarketingRules());
        assertArrayEquals(new String[]{"Stats"}, core.GetAnalyticsRules());

        core.SetCheckboxStatus(0, 1);
        assertEquals(1, core.GetCheckboxStatus(0));
        assertEquals(-1, core.GetCheckboxStatus(1));
        core.SetPrivacyFlowCompleted(true);
        assertTrue(core.GetPrivacyFlowCompleted());
        core.SetPrivacyFlowCompleted(false);
        assertFalse(core.GetPrivacyFlowCompleted());
        assertEquals(-1, core.GetCheckboxStatus(0));
        // the device's region and age-range flag stay
        assertEquals("GDPR", core.GetUserRegulation());
        assertTrue(core.ShouldUseAgeRange());
    }

    @Test
    public void locationFallsBackToTheSimThenTheLocaleAndIsStored() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("fr");
        core.Initialize("", "", 5, "", null, true);
        assertEquals("OnInitialized(fr, )", csharp.await("OnInitialized"));

        PrivacyBackend.s_zone = "DE";
        new PrivacyCore(activity, csharp.as(PrivacyCoreEvents.class), false).Initialize("", "", 5, "", null, true);
        assertEquals("OnInitialized(fr, )", csharp.await("OnInitialized"));

        shadowOf(telephony).setSimCountryIso("");
        activity.getSharedPreferences("PrivacyManager", Context.MODE_PRIVATE).edit().clear().commit();
        PrivacyBackend.s_zone = "";
        new PrivacyCore(activity, csharp.as(PrivacyCoreEvents.class), false).Initialize("", "", 5, "", null, true);
        assertEquals("OnInitialized(US, )", csharp.await("OnInitialized"));
    }

    @Test
    public void failedRulesDownloadFallsBackToTheDefaultRulesAndPassesTheErrorOn() {
        PrivacyBackend.s_zone = "DE";
        PrivacyBackend.s_rules = RULES;
        PrivacyBackend.s_rulesStatus = 500;
        core.Initialize("", "", 5, "", null, false);
        assertEquals("OnInitialized(DE, {\"error\":\"rules unavailable\"})", csharp.await("OnInitialized"));
        assertEquals("https://legal.calranor.example/privacy", core.GetLegalUrl("PrivacyPolicyUrl"));
        assertEquals("WW", core.GetUserRegulation());
    }

    @Test
    public void accountRequestsAnswerWithTheBackendsBodyAndCode() {
        PrivacyBackend.s_gameSecrets.put(7, SECRET);
        HashMap<String, String> locations = new HashMap<>();
        locations.put("profile", "eu");
        core.RequestDeleteAccount(7, SECRET, "app", "pushId", "profile1", true, "1.0", locations, "en");
        String deleted = csharp.await("OnDeleteAccountRequested");
        Matcher request = Pattern.compile("\"requestId\":\"([^\"]+)\"").matcher(deleted);
        assertTrue(deleted, request.find() && deleted.endsWith(", 200)") && deleted.contains("\"appId\":\"app\""));

        core.RequestCancelDeleteAccount(7, SECRET, request.group(1));
        assertTrue(csharp.await("OnDeleteAccountCancelled").contains("\"cancelled\":true}, 200)"));
        core.RequestCancelDeleteAccount(7, SECRET, request.group(1));
        assertTrue(csharp.await("OnDeleteAccountCancelled").endsWith(", 404)"));
        core.RequestRegisterAccount(7, SECRET, "app", "dna1");
        assertTrue(csharp.await("OnAccountRegistered").contains("\"dnaId\":\"dna1\",\"registered\":true}, 200)"));
        core.RequestRegisterAccount(8, SECRET, "app", "dna1");
        assertTrue(csharp.await("OnAccountRegistered").endsWith(", 400)"));
    }

    @Test
    public void fakeAgeSignalsStoreTheInstallIdThatTheConsentCheckSends() {
        new PlayAgeSignalsFacade(activity, true, PlayAgeSignalsTestMode.Supervised, 13, 15)
                .RequestPlayAgeSignals(csharp.as(PlayAgeSignalsEvents.class));
        Matcher received = Pattern.compile("OnPlayAgeSignalsReceived\\(13, 15, (\\S+), 1\\)")
                .matcher(csharp.await("OnPlayAgeSignalsReceived"));
        assertTrue(received.matches());

        PrivacyBackend.s_consentedInstallIds.add(received.group(1));
        core.RequestConsentCheck("");
        assertEquals("OnConsentCheckReceived({\"installId\":\"" + received.group(1) + "\",\"consent\":true}, 200)",
                csharp.await("OnConsentCheckReceived"));
    }

    @Test
    public void googleAgeSignalsAnswerTheNotAvailableError() {
        PlayAgeSignalsFacade google = new PlayAgeSignalsFacade(activity, false, 0, 0, 0);
        assertTrue(google.IsPlayAgeSignalsAvailable());
        google.RequestPlayAgeSignals(csharp.as(PlayAgeSignalsEvents.class));
        assertEquals("OnPlayAgeSignalsReceived(-1, -1, , -1)", csharp.await("OnPlayAgeSignalsReceived"));
    }
}
