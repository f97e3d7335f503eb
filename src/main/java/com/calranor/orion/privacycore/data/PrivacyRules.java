package com.calranor.orion.privacycore.data;

import java.util.ArrayList;
import java.util.HashMap;

public class PrivacyRules
{
    public PrivacyRules(int version) {
        Version = version;
    }

    public final int Version;
    public final HashMap<String, String> LegalUrls = new HashMap<>();
    // translations by lower-case language code and language-region variant
    public final HashMap<String, HashMap<String, String>> Translations = new HashMap<>();
    // regulation by territory ISO code
    public final HashMap<String, String> Territories = new HashMap<>();
    public final ArrayList<String> AnalyticsCheckboxes = new ArrayList<>();
    public final ArrayList<String> MarketingCheckboxes = new ArrayList<>();
    public int ATTTrigger = 0;
    public final HashMap<String, Integer> AdulthoodAges = new HashMap<>();
    public final HashMap<String, ArrayList<AgeGroupRules>> Regulations = new HashMap<>();
}
