/*
 * Turns a JSON rules document into a PrivacyRules object. ParsePrivacyRules reads Version, then
 * runs one helper per section in a fixed order, each filling collections on the same PrivacyRules
 * instance. Missing scalar fields fall back to "", 0 or false through the Get helpers. Missing
 * sections or arrays, other than AdulthoodAges, throw JSONException. Both that case and empty
 * input yield a fresh PrivacyRules with version -1.
 */
package com.calranor.orion.privacycore.rules;

import com.calranor.orion.privacycore.data.AgeGroupRules;
import com.calranor.orion.privacycore.data.PrivacyRules;
import com.calranor.orion.privacycore.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyRulesParser {
    /**
     * Kept raw; each ParsePrivacyRules call parses it again and returns a new object.
     */
    private final String jsonRules;

    public PrivacyRulesParser (final String json) {
        this.jsonRules = json;
    }

    public PrivacyRules ParsePrivacyRules() {
        // Null or empty input is rejected without parsing and gives version -1, the same marker
        // used for malformed JSON.
        if ((this.jsonRules == null) || this.jsonRules.isEmpty()) {
            Logger.logError("ParsePrivacyRules error: Rules not found");
            return new PrivacyRules(-1);
        }
        try {
            JSONObject rootJson = new JSONObject(this.jsonRules);
            // A missing Version becomes 0, which is distinct from the -1 failure marker.
            int version = GetInt(rootJson, "Version");

            PrivacyRules privacyRules = new PrivacyRules(version);

            ParseLegalUrls(rootJson, privacyRules);
            ParseTranslations(rootJson, privacyRules);
            ParseTerritories(rootJson, privacyRules);
            ParseAnalyticsAndMarketing(rootJson, privacyRules);
            ParseAdulthoodAges(rootJson, privacyRules);
            ParseRegulations(rootJson, privacyRules);

            return privacyRules;
        } catch (JSONException je) {
            Logger.logError("ParsePrivacyRules error: " + je.getLocalizedMessage());
            return new PrivacyRules(-1);
        }
    }

    private void ParseLegalUrls(JSONObject rootJson, PrivacyRules privacyRules) throws JSONException {
        JSONObject legalUrlsJson = rootJson.getJSONObject("LegalUrls");
        // Each of these keys is always put, with "" when absent from the JSON, so LegalUrls always
        // holds all of them.
        privacyRules.LegalUrls.put("EndUserLicenceAgreementUrl", GetString(legalUrlsJson, "EndUserLicenceAgreementUrl"));
        privacyRules.LegalUrls.put("PrivacyPolicyUrl", GetString(legalUrlsJson, "PrivacyPolicyUrl"));
        privacyRules.LegalUrls.put("TermsOfUseUrl", GetString(legalUrlsJson, "TermsOfUseUrl"));
        privacyRules.LegalUrls.put("LegalDocumentationUrl", GetString(legalUrlsJson, "LegalDocumentationUrl"));
        privacyRules.LegalUrls.put("PartnersUrl", GetString(legalUrlsJson, "PartnersUrl"));
        privacyRules.LegalUrls.put("MobilePartnersUrl", GetString(legalUrlsJson, "MobilePartnersUrl"));
        privacyRules.LegalUrls.put("UbisoftAccountUrl", GetString(legalUrlsJson, "UbisoftAccountUrl"));
    }

    private void ParseTranslations(JSONObject rootJson, PrivacyRules privacyRules) throws JSONException {
        JSONArray translationsJson = rootJson.getJSONArray("Translations");
        for (int i = 0; i < translationsJson.length(); i++)
        {
            JSONObject transJson = translationsJson.getJSONObject(i);

            HashMap<String, String> translations = new HashMap<>();

            JSONArray textsJson = transJson.getJSONArray("Texts");
            for (int j = 0; j < textsJson.length(); j++) {
                JSONObject textJson = textsJson.getJSONObject(j);
                // A repeated Key within one language keeps the last Value.
                translations.put(GetString(textJson, "Key"), GetString(textJson, "Value"));
            }

            String languageCode = GetString(transJson, "LanguageCode");
            JSONArray languageVariants = transJson.getJSONArray("LanguageVariants");

            // The base code and every variant point to the same map, stored lowercase; for
            // example, code "pt" with variants ["BR"] gives keys "pt" and "pt-br". A later entry
            // with the same code replaces an earlier one.
            privacyRules.Translations.put(languageCode.toLowerCase(Locale.ROOT), translations);
            for (int j = 0; j < languageVariants.length(); j++) {
                String variantName = languageCode + "-" + languageVariants.getString(j);
                privacyRules.Translations.put(variantName.toLowerCase(Locale.ROOT), translations);
            }
        }
    }

    private void ParseTerritories(JSONObject rootJson, PrivacyRules privacyRules) throws JSONException {
        JSONArray territoriesJson = rootJson.getJSONArray("Territories");
        for (int i = 0; i < territoriesJson.length(); i++) {
            JSONObject tJson = territoriesJson.getJSONObject(i);

            String regulation = GetString(tJson, "Regulation");
            JSONArray isoCodes = tJson.getJSONArray("IsoCodes");

            for (int j = 0; j < isoCodes.length(); j++) {
                String isoCode = isoCodes.getString(j);
                // Codes are stored as given, without lowercasing; a code listed under two
                // territories keeps the regulation of the later one.
                privacyRules.Territories.put(isoCode, regulation);
            }
        }
    }

    private void ParseAnalyticsAndMarketing(JSONObject rootJson, PrivacyRules privacyRules) throws JSONException {
        JSONObject marketingAndAnalyticsJson = rootJson.getJSONObject("MarketingAndAnalytics");
        JSONArray analyticsJson = marketingAndAnalyticsJson.getJSONArray("Analytics");
        for (int i = 0; i < analyticsJson.length(); i++) {
            String analytics = analyticsJson.getString(i);
            // Entries are appended, so duplicates in the JSON stay duplicated in the list.
            privacyRules.AnalyticsCheckboxes.add(analytics);
        }

        JSONArray marketingJson = marketingAndAnalyticsJson.getJSONArray("Marketing");
        for (int i = 0; i < marketingJson.length(); i++) {
            String marketing = marketingJson.getString(i);
            privacyRules.MarketingCheckboxes.add(marketing);
        }

        // A missing trigger is stored as 0.
        privacyRules.ATTTrigger = GetInt(marketingAndAnalyticsJson, "AppTrackingTransparencyTrigger");
    }

    private void ParseAdulthoodAges(JSONObject rootJson, PrivacyRules privacyRules) throws JSONException {
        // This is the only optional section; when it is absent, AdulthoodAges is left as created.
        if (!rootJson.has("AdulthoodAges")) {
            return;
        }

        JSONArray adulthoodJson = rootJson.getJSONArray("AdulthoodAges");
        for (int i = 0; i < adulthoodJson.length(); i++) {
            JSONObject adultJson = adulthoodJson.getJSONObject(i);
            String isoCode = GetString(adultJson, "Location");
            int age = GetInt(adultJson, "Age");
            // A missing Location stores the age under "", and a missing Age stores 0.
            privacyRules.AdulthoodAges.put(isoCode, age);
        }
    }

    private void ParseRegulations(JSONObject rootJson, PrivacyRules privacyRules) throws JSONException {
        JSONArray regulationsJson = rootJson.getJSONArray("Regulations");
        for (int i = 0; i < regulationsJson.length(); i++) {
            JSONObject regJson = regulationsJson.getJSONObject(i);

            String regulationCode = GetString(regJson, "Regulation");
            JSONArray ageGroupRulesJson = regJson.getJSONArray("AgeGroupRules");

            ArrayList<AgeGroupRules> ageGroupRules = new ArrayList<>();
            for (int j = 0; j < ageGroupRulesJson.length(); j++) {
                JSONObject ageRuleJson = ageGroupRulesJson.getJSONObject(j);
                JSONArray featuresAllowedJson = ageRuleJson.getJSONArray("FeaturesAllowed");

                ArrayList<String> featuresAllowed = new ArrayList<>();
                for (int k = 0; k < featuresAllowedJson.length(); k++) {
                    String feature = featuresAllowedJson.getString(k);
                    featuresAllowed.add(feature);
                }

                // The constructor order differs from the JSON field order: AgeFrom, features,
                // analytics, change, marketing, AgeTo, consent. A missing AgeTo becomes 0.
                ageGroupRules.add(new AgeGroupRules(GetInt(ageRuleJson, "AgeFrom"), featuresAllowed,
                        GetBoolean(ageRuleJson, "IsAnalyticsAllowed"),
                        GetBoolean(ageRuleJson, "IsChangeAllowed"),
                        GetBoolean(ageRuleJson, "IsMarketingAllowed"),
                        GetInt(ageRuleJson, "AgeTo"),
                        GetBoolean(ageRuleJson, "IsConsent")));
            }

            // A repeated regulation code replaces the earlier list of age groups.
            privacyRules.Regulations.put(regulationCode, ageGroupRules);
        }
    }

    private String GetString(JSONObject obj, String key) throws JSONException {
        return obj.has(key) ? obj.getString(key) : "";
    }

    /**
     * A key that is present but holds a value that cannot be read as an int throws, which fails
     * the whole parse.
     */
    private int GetInt(JSONObject obj, String key) throws JSONException {
        return obj.has(key) ? obj.getInt(key) : 0;
    }

    private boolean GetBoolean(JSONObject obj, String key) throws JSONException {
        // Short-circuits, so an absent key gives false without reading; a present non-boolean
        // value throws.
        return obj.has(key) && obj.getBoolean(key);
    }
}
