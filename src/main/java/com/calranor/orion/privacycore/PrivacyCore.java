/*
 * Keeps a user's privacy state on Android: age, consent checkbox choices, location and privacy
 * rules, saved in a key-value store, and answers consent questions from them. Initialize starts a
 * chain. Location comes from the mock value, the store or a geo-IP request, with SIM and device
 * fallbacks. Rules then come from bundled defaults, the stored copy or the rules server, and
 * parsing them ends in OnInitialized on the listener. Consent answers come from a cached
 * LegalRulesResolver that is cleared whenever the rules or the age change. The account methods
 * build payloads with EncryptionHelper, POST them and pass each response to the listener.
 */
package com.calranor.orion.privacycore;

import static android.content.Context.TELEPHONY_SERVICE;
import static com.calranor.orion.privacycore.PrivacyCoreConstants.*;

import android.app.Activity;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.calranor.orion.privacycore.data.DefaultRulesProvider;
import com.calranor.orion.privacycore.data.PrivacyRules;
import com.calranor.orion.privacycore.houston.EncryptionHelper;
import com.calranor.orion.privacycore.logger.Logger;
import com.calranor.orion.privacycore.network.NetworkRequest;
import com.calranor.orion.privacycore.network.NetworkRequestEvents;
import com.calranor.orion.privacycore.privacy.GoogleAdvertising;
import com.calranor.orion.privacycore.rules.LegalRulesResolver;
import com.calranor.orion.privacycore.rules.PrivacyRulesParser;
import com.calranor.orion.privacycore.storage.KeyValueStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PrivacyCore {
    private final Activity mainActivity;
    private final PrivacyCoreEvents privacyCoreEvents;
    private final KeyValueStore keyValueStore;
    /**
     * Lazily built by GetResolver; null means it is rebuilt on the next consent query from the
     * current rules, regulation and age.
     */
    private LegalRulesResolver resolver;
    /**
     * Null until OnRulesReceived parses a non-empty JSON string, so queries made before then see
     * missing rules.
     */
    private PrivacyRules rules;
    /**
     * When non-empty it overrides the stored location and skips the geo-IP request entirely.
     */
    private String mockLocation;
    private String product;
    private String key;
    private int timeoutInSeconds;
    private boolean offlineMode;
    private String customServerUrl;

    /**
     * The store is loaded here, not in Initialize, so stored values such as the age or checkbox
     * states can be read before initialization. EnableDebug is a static field, so the last
     * instance created sets logging for all of them.
     */
    public PrivacyCore(Activity activity, PrivacyCoreEvents eventListener, boolean enableLog) {
        mainActivity = activity;
        privacyCoreEvents = eventListener;
        Logger.EnableDebug = enableLog;

        keyValueStore = new KeyValueStore(activity, KeyValueStoreFileName);
        keyValueStore.Load();
    }

    public void Initialize(String productConfig, String keyConfig, int timeoutInSecondsConfig, String customServerUrl, String mockLocation, boolean offlineMode) {
        Logger.logInfo("Initialize: "
                + "product=" + productConfig + " "
                + "key=" + keyConfig + " "
                + "timeoutInSeconds=" + timeoutInSecondsConfig + " "
                + "customServerUrl=" + customServerUrl + " "
                + "mockLocation=" + mockLocation + " "
                + "offlineMode=" + offlineMode);

        this.product = productConfig == null || productConfig.isEmpty() ? DefaultProduct : productConfig;
        this.key = keyConfig == null || keyConfig.isEmpty() ? DefaultPrivacyKey : keyConfig;
        // A zero or negative timeout falls back to RequestTimeout; for example 0 becomes
        // RequestTimeout. This value is used only for the geo-IP and rules requests; the account
        // requests always use RequestTimeout.
        this.timeoutInSeconds = timeoutInSecondsConfig <= 0 ? RequestTimeout : timeoutInSecondsConfig;
        this.customServerUrl = customServerUrl == null || customServerUrl.isEmpty() ? PrivacyRulesUrl : customServerUrl;
        this.mockLocation = mockLocation;
        this.offlineMode = offlineMode;

        // OnInitialized can fire before this call returns, when a mock or stored location and
        // offline or stored rules make every step local; otherwise it fires from a network
        // callback.
        GetLocation();
    }

    // region Public APIS
    public String GetLegalUrl(String linkId) {
        Logger.logInfo("GetLegalUrl.legalUrlName: " + linkId);
        return GetLegalUrlInternal(linkId);
    }

    /**
     * Tries the most specific key first. For language "fr" and region "CA" it looks up "fr-ca",
     * then "fr", then "en", and returns an empty string if none has the key.
     */
    public String GetTranslation(String language, String region, String translation) {
        String translatedString = "";

        if (region != null && !region.isEmpty()) {
            translatedString = GetTranslation(language + "-" + region, translation);
        }

        if (translatedString.isEmpty()) {
            translatedString = GetTranslation(language, translation);
        }

        if (translatedString.isEmpty()) {
            translatedString = GetTranslation("en", translation);
        }

        return translatedString;
    }

    /**
     * Only a stored age above zero counts as completed; the -1 default and any stored 0 or
     * negative age read as not done.
     */
    public boolean GetAgeGateCompleted() {
        return keyValueStore.GetInt(UserAgeKey, -1) > 0;
    }

    /**
     * Besides the age, this records the registration time in milliseconds and clears the
     * passed-consent-age flag, then saves everything at once.
     */
    public void SetUserAge(int age) {
        keyValueStore.SetInt(UserAgeKey, age);
        long date = System.currentTimeMillis();
        keyValueStore.SetLong(UserRegistrationDate, date);
        keyValueStore.SetBoolean(UserPassedConsentAgeKey, false);
        keyValueStore.Save();

        // Invalidate the resolver, next call to GetResolver will recreate it
        resolver = null;
    }

    /**
     * Returns 0 when no age is stored, unlike the -1 default used by GetAgeGateCompleted.
     */
    public int GetUserAge() {
        return keyValueStore.GetInt(UserAgeKey, 0);
    }

    public boolean GetPrivacyFlowCompleted() {
        return keyValueStore.GetBoolean(PrivacyFlowCompletedKey, false);
    }

    /**
     * Marking the flow complete records the highest rules version seen. With a stored 3 and loaded
     * rules at version 2, the store keeps 3; with no rules loaded, -1 never lowers the stored
     * value.
     */
    public void SetPrivacyFlowCompleted(boolean status) {
        if (status) {
            int currentVersion = keyValueStore.GetInt(LegalRulesVersionKey, -1);
            int newVersion = rules != null ? rules.Version : -1;
            keyValueStore.SetInt(LegalRulesVersionKey, Math.max(newVersion, currentVersion));
        } else {
            // the device's location and age-range flag are kept: they are fetched only when missing
            String location = keyValueStore.GetString(UserLocationKey, "");
            boolean shouldUseAgeRange = keyValueStore.GetBoolean(ShouldUseAgeRangeKey, false);
            // Reset drops the stored values, so the location and age-range flag read just above
            // are written back; other values such as the age and checkbox states are not restored
            // here.
            keyValueStore.Reset();
            keyValueStore.SetString(UserLocationKey, location);
            keyValueStore.SetBoolean(ShouldUseAgeRangeKey, shouldUseAgeRange);
        }

        // Written after any reset so the flag itself survives it.
        keyValueStore.SetBoolean(PrivacyFlowCompletedKey, status);
        keyValueStore.Save();
    }

    public String GetUserRegion() {
        // An empty string means no location has been stored yet and no mock is set.
        return mockLocation != null && !mockLocation.isEmpty() ? mockLocation : keyValueStore.GetString(UserLocationKey, "");
    }

    public String GetUserRegulation() {
        // Region codes are uppercased so that "fr" from a SIM and "FR" from a header match the
        // same territory key; "WW" is returned before rules load or when the region has no entry.
        String region = GetUserRegion().toUpperCase(Locale.ROOT);

        if (rules != null && rules.Territories.containsKey(region)) {
            return rules.Territories.get(region);
        }

        return "WW";
    }

    public int GetCheckboxStatus(int index) {
        // Index 0 selects marketing; any other index, 1 or 5 alike, selects analytics. -1 means
        // the box was never set.
        String checkboxStatusKey = index == 0 ? MarketingTrackingKey : AnalyticsTrackingKey;
        return keyValueStore.GetInt(checkboxStatusKey, -1);
    }

    public void SetCheckboxStatus(int index, int status) {
        String checkboxStatusKey = index == 0 ? MarketingTrackingKey : AnalyticsTrackingKey;
        keyValueStore.SetInt(checkboxStatusKey, status);
        keyValueStore.Save();
    }

    public boolean GetIsConsent() {
        // If called before rules arrive, the resolver is built with null rules and kept until
        // OnRulesReceived clears it.
        return GetResolver().getIsConsent();
    }

    public int GetAgeFrom() {
        return GetResolver().getAgeFrom();
    }

    public int GetAgeTo() {
        return GetResolver().getAgeTo();
    }

    public boolean GetIsAnalyticsAllowed() {
        return GetResolver().getIsAnalyticsAllowed();
    }

    public boolean GetIsMarketingAllowed() {
        return GetResolver().getIsMarketingAllowed();
    }

    public boolean GetIsChangeAllowed() {
        return GetResolver().getIsChangeAllowed();
    }

    public String[] GetFeaturesAllowed() {
        return GetResolver().getFeaturesAllowed().toArray(new String[0]);
    }

    /**
     * Returns the marketing checkboxes that the resolver also allows, in the order the rules list
     * them. With checkboxes [a, b, c] and allowed [b, c, d] the result is [b, c]; with no rules it
     * is empty.
     */
    public String[] GetMarketingRules() {
        if (rules == null) return new String[0];
        List<String> marketingRules = new ArrayList<>(rules.MarketingCheckboxes);
        marketingRules.retainAll(GetResolver().getFeaturesAllowed());
        return marketingRules.toArray(new String[0]);
    }

    /**
     * Same intersection as GetMarketingRules, applied to the analytics checkbox list.
     */
    public String[] GetAnalyticsRules() {
        if (rules == null) return new String[0];
        List<String> analyticsRules = new ArrayList<>(rules.AnalyticsCheckboxes);
        analyticsRules.retainAll(GetResolver().getFeaturesAllowed());
        return analyticsRules.toArray(new String[0]);
    }

    public int GetAppTrackingTransparencyTrigger() {
        // Reads the loaded rules directly, so it needs the rules step to have finished.
        return rules.ATTTrigger;
    }

    public boolean ShouldUseAgeRange() {
        // Set from the geo-IP response header; false when no lookup has stored it.
        return keyValueStore.GetBoolean(ShouldUseAgeRangeKey, false);
    }

    public void RequestDeleteAccount(int environment,
                                     String deviceType,
                                     String deviceId,
                                     String pushToken,
                                     String apiKey,
                                     boolean isTest,
                                     String appVersion,
                                     HashMap<String, String> locations,
                                     String locale) {
        Logger.logInfo("RequestDeleteAccount called");

        try {
            // The advertising ID is fetched first, and the request is sent from its callback. When
            // ad tracking is limited, null is sent in place of the ID.
            GoogleAdvertising.GetAdvertisingId(mainActivity.getApplicationContext(), (deviceIdfa, limitAdTracking) -> {
                RequestDeleteAccountInternal(environment, deviceType, deviceId, pushToken, apiKey, isTest, appVersion, locations, locale, limitAdTracking ? null : deviceIdfa);
            });

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void RequestDeleteAccountInternal(int environment,
                                              String deviceType,
                                              String deviceId,
                                              String pushToken,
                                              String apiKey,
                                              boolean isTest,
                                              String appVersion,
                                              HashMap<String, String> locations,
                                              String locale,
                                              String deviceIdfa) {
        Logger.logInfo("RequestDeleteAccount called");
        try {
            // One timestamp in seconds feeds both the payload and the date header, so the two
            // always agree.
            long unixTime = System.currentTimeMillis() / 1000;
            String rfcDateTime = EncryptionHelper.ConvertToRfc7231(unixTime);
            Logger.logInfo("RequestDeleteAccount rfcDateTime = " + rfcDateTime);

            // Flattens the map into alternating key and value entries; {a=1, b=2} becomes [a, 1,
            // b, 2], in the HashMap's iteration order.
            String[] locationParams = new String[locations.size() * 2];
            int idx = 0;
            for (Map.Entry<String, String> pair : locations.entrySet()) {
                locationParams[idx++] = pair.getKey();
                locationParams[idx++] = pair.getValue();
            }

            String payload = EncryptionHelper.CreateHoustonDeleteAccountRequestPayload(environment, deviceType, unixTime, deviceId, pushToken, apiKey, isTest, appVersion, locationParams, locale, deviceIdfa);
            Logger.logInfo("RequestDeleteAccount payload = " + payload);

            // Headers are passed as alternating name and value entries.
            String[] headers = {"Content-Type", "application/json", "User-Agent", "com.calranor.orion", "date", rfcDateTime};

            // Every response, whatever its status code, is passed to the listener with that code;
            // the fixed RequestTimeout is used, not the configured timeout.
            NetworkRequest.ExecuteRequest(DeleteAccountUrl, "POST", new NetworkRequestEvents() {
                @Override
                public void OnResponseReceived(long callback, long state, int responseCode, String responseContent, String[] responseHeader) {
                    Logger.logInfo("RequestDeleteAccount OnResponseReceived = " + responseContent);
                    privacyCoreEvents.OnDeleteAccountRequested(responseContent, responseCode);
                }
            }, headers, RequestTimeout, payload);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void RequestCancelDeleteAccount(int environment,
                                           String deviceType,
                                           String deviceId) {
        Logger.logInfo("RequestCancelDeleteAccount called");
        try {
            long unixTime = System.currentTimeMillis() / 1000;
            String rfcDateTime = EncryptionHelper.ConvertToRfc7231(unixTime);
            Logger.logInfo("RequestCancelDeleteAccount rfcDateTime = " + rfcDateTime);

            // Carries only environment, device type, time and device ID, with the same date header
            // scheme as the delete request.
            String payload = EncryptionHelper.CreateHoustonCancelDeleteAccountRequestPayload(environment, deviceType, unixTime, deviceId);
            Logger.logInfo("RequestCancelDeleteAccount payload = " + payload);

            String[] headers = {"Content-Type", "application/json", "User-Agent", "com.calranor.orion", "date", rfcDateTime};

            NetworkRequest.ExecuteRequest(CancelDeleteAccountUrl, "POST", new NetworkRequestEvents() {
                @Override
                public void OnResponseReceived(long callback, long state, int responseCode, String responseContent, String[] responseHeader) {
                    Logger.logInfo("RequestCancelDeleteAccount OnResponseReceived = " + responseContent);
                    privacyCoreEvents.OnDeleteAccountCancelled(responseContent, responseCode);
                }
            }, headers, RequestTimeout, payload);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void RequestRegisterAccount(int environment, String deviceType, String deviceId, String orionToken) {
        Logger.logInfo("RequestRegisterAccount called");
        try {
            long unixTime = System.currentTimeMillis() / 1000;
            String rfcDateTime = EncryptionHelper.ConvertToRfc7231(unixTime);
            Logger.logInfo("RequestRegisterAccount rfcDateTime = " + rfcDateTime);

            // Same time and date-header scheme as the other account requests, with the token added
            // to the payload.
            String payload = EncryptionHelper.CreateHoustonRegisterAccountRequestPayload(environment, deviceType, unixTime, deviceId, orionToken);
            Logger.logInfo("RequestRegisterAccount payload = " + payload);

            String[] headers = {"Content-Type", "application/json", "User-Agent", "com.calranor.orion", "date", rfcDateTime};

            NetworkRequest.ExecuteRequest(RegisterAccountUrl, "POST", new NetworkRequestEvents() {
                @Override
                public void OnResponseReceived(long callback, long state, int responseCode, String responseContent, String[] responseHeader) {
                    Logger.logInfo("RequestRegisterAccount OnResponseReceived = " + responseContent);
                    privacyCoreEvents.OnAccountRegistered(responseContent, responseCode);
                }
            }, headers, RequestTimeout, payload);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void RequestConsentCheck(String installId) {
        Logger.logInfo("RequestConsentCheck called");
        // A null or empty ID falls back to the stored install ID, which may itself be empty.
        if (installId == null || installId.isEmpty()) {
            installId = keyValueStore.GetString(GoogleInstallIdKey, "");
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("installId", installId);

            String payload = jsonObject.toString();
            Logger.logInfo("RequestConsentCheck payload = " + payload);

            // Unlike the account requests, no date header is sent here.
            String[] headers = {"Content-Type", "application/json", "User-Agent", "com.calranor.orion"};

            NetworkRequest.ExecuteRequest(ConsentCheckUrl, "POST", new NetworkRequestEvents() {
                @Override
                public void OnResponseReceived(long callback, long state, int responseCode, String responseContent, String[] responseHeader) {
                    Logger.logInfo("RequestConsentCheck OnResponseReceived = " + responseContent);
                    privacyCoreEvents.OnConsentCheckReceived(responseContent, responseCode);
                }
            }, headers, RequestTimeout, payload);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String GetDeviceLanguage() {
        String language = Locale.getDefault().getLanguage();
        return language.toUpperCase();
    }
    // endregion

    private String GetLegalUrlInternal(String linkId) {
        // Returns an empty string when rules are not loaded or the ID is unknown.
        if (rules != null && rules.LegalUrls.containsKey(linkId)) {
            return rules.LegalUrls.get(linkId);
        }

        return "";
    }

    private String GetTranslation(String language, String translation) {
        // Keys are lowercased with the root locale, so "fr-CA" and "FR" match rule keys "fr-ca"
        // and "fr".
        language = language.toLowerCase(Locale.ROOT);
        Logger.logInfo("GetTranslation.languageKey: " + language + " translationKey: " + translation);

        if (rules != null && rules.Translations.containsKey(language)) {
            HashMap<String, String> legalTranslations = rules.Translations.get(language);
            // Returns an empty string when either the language or the key inside it is missing,
            // which lets the public overload move to the next fallback.
            if (legalTranslations != null && legalTranslations.containsKey(translation)) {
                return legalTranslations.get(translation);
            }
        }

        return "";
    }

    private LegalRulesResolver GetResolver() {
        if (resolver == null) {
            // The regulation and age are captured at creation; SetUserAge and OnRulesReceived null
            // the cache so later queries use the new values.
            resolver = new LegalRulesResolver(rules, GetUserRegulation(), GetUserAge());
        }

        return resolver;
    }

    /**
     * The network is used only when there is no mock and no stored location, so once a location is
     * saved, later initializations skip the lookup.
     */
    private void GetLocation() {
        if (mockLocation != null && !mockLocation.isEmpty()) {
            OnLocationReceived();
            return;
        }

        String userLocation = keyValueStore.GetString(UserLocationKey, "");
        if (!userLocation.isEmpty()) {
            OnLocationReceived();
            return;
        }

        NetworkRequest.ExecuteRequest(GeoIpUrl, "GET", new NetworkRequestEvents() {
            @Override
            public void OnResponseReceived(long callback, long state, int responseCode, String responseContent, String[] responseHeader) {
                String location = "";
                boolean shouldUseAgeRange = false;

                if (responseCode == 200) {
                    // Header names and values alternate, so the value for a name at i sits at i +
                    // 1. Only an exact "1", case-insensitive, turns on the age-range flag.
                    for (int i = 0; i < responseHeader.length; ++i) {
                        if (responseHeader[i].equalsIgnoreCase("ubisoft-zone")) {
                            location = responseHeader[i + 1];
                        } else if (responseHeader[i].equalsIgnoreCase("use-1stparty-agegate")) {
                            shouldUseAgeRange = responseHeader[i + 1].equalsIgnoreCase("1");
                        }
                    }
                }

                // On a non-200 response or a missing zone header, the fallbacks are the SIM
                // country, then the device locale country, then "XX".
                if (location.isEmpty()) {
                    location = GetSimLocale();
                }

                if (location.isEmpty()) {
                    location = GetDeviceLocale();
                }

                if (location.isEmpty()) {
                    location = "XX"; // default to rules worldwide rules
                }

                // A fallback location is stored too, and the age-range flag is overwritten with
                // false when the header was absent.
                keyValueStore.SetString(UserLocationKey, location);
                keyValueStore.SetBoolean(ShouldUseAgeRangeKey, shouldUseAgeRange);
                keyValueStore.Save();

                OnLocationReceived();
            }
        }, new String[0], timeoutInSeconds, null);
    }

    private String GetSimLocale() {
        TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(TELEPHONY_SERVICE);
        // Returns an empty string when no SIM country is known, which moves on to the device
        // locale.
        return tm.getSimCountryIso();
    }

    private String GetDeviceLocale() {
        String country;
        // From API 24 the first locale of the configured list is used; older releases read the
        // single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            country = mainActivity.getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            country = mainActivity.getResources().getConfiguration().locale.getCountry();
        }
        return country;
    }

    private void GetRules() {
        // Offline mode always uses the rules bundled for this key and ignores any stored copy.
        if (offlineMode) {
            OnRulesReceived(DefaultRulesProvider.GetRules(mainActivity.getApplicationContext(), key), "");
            return;
        }

        String userRules = keyValueStore.GetString(PrivacyRulesKey, "");
        // While a stored copy exists, later calls use it instead of asking the server.
        if (!userRules.isEmpty()) {
            OnRulesReceived(userRules, "");
            return;
        }

        // Product and key are concatenated into the query string as given.
        String url = customServerUrl + "/public/get?product=" + product + "&key=" + key;
        Logger.logInfo("PrivacyRuleUrl: " + url);

        NetworkRequest.ExecuteRequest(url, "GET", new NetworkRequestEvents() {
            @Override
            public void OnResponseReceived(long callback, long state, int responseCode, String responseContent, String[] responseHeader) {
                Logger.logInfo("GetRules: " + responseContent);
                // Any non-200 status loads the bundled rules, and the response body is passed on
                // as the error text.
                if (responseCode != 200) {
                    OnRulesReceived(DefaultRulesProvider.GetRules(mainActivity.getApplicationContext(), key), responseContent);
                    return;
                }

                // Only non-empty content is cached; an empty 200 body reaches OnRulesReceived,
                // which keeps the previous rules.
                if (!responseContent.isEmpty()) {
                    keyValueStore.SetString(PrivacyRulesKey, responseContent);
                    keyValueStore.Save();
                }

                OnRulesReceived(responseContent, "");
            }
        }, new String[0], timeoutInSeconds, null);
    }

    private void OnLocationReceived() {
        // The rules step starts only after a location is available, because every location path
        // ends here.
        GetRules();
    }

    private void OnRulesReceived(String privacyRulesJson, String error) {
        Logger.logInfo("OnRulesReceived: " + privacyRulesJson + " Error: " + error);

        // Null or empty JSON leaves the previous rules and resolver in place. New rules clear the
        // resolver so consent answers follow them.
        if (privacyRulesJson != null && !privacyRulesJson.isEmpty()) {
            PrivacyRulesParser rulesParser = new PrivacyRulesParser(privacyRulesJson);
            rules = rulesParser.ParsePrivacyRules();
            resolver = null;
        }

        String region = GetUserRegion();
        // Fires whether or not rules were parsed; the error is empty on success and holds the
        // server's response body when the fetch failed.
        privacyCoreEvents.OnInitialized(region, error);
    }
}
