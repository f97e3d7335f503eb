/*
 * Holds one age group's privacy rules: an age range, a list of allowed feature names, and flags
 * for analytics, change, marketing and consent. Each field is final and is set once by a
 * constructor.
 */
package com.calranor.orion.privacycore.data;

import java.util.ArrayList;

public class AgeGroupRules
{
    /**
     * Defaults cover ages 0 to 9999, with an empty feature list and every flag false.
     */
    public AgeGroupRules() {
        AgeFrom = 0;
        FeaturesAllowed = new ArrayList<>(0);
        IsAnalyticsAllowed = false;
        IsChangeAllowed = false;
        IsMarketingAllowed = false;
        AgeTo = 9999;
        IsConsent = false;
    }
    public AgeGroupRules(int ageFrom, ArrayList<String> featuresAllowed, boolean isAnalyticsAllowed, boolean isChangeAllowed, boolean isMarketingAllowed, int ageTo, boolean isConsent)
    {
        AgeFrom = ageFrom;
        // The caller's list is stored by reference, so later edits to it show through this object.
        FeaturesAllowed = featuresAllowed;
        IsAnalyticsAllowed = isAnalyticsAllowed;
        IsChangeAllowed = isChangeAllowed;
        IsMarketingAllowed = isMarketingAllowed;
        AgeTo = ageTo;
        IsConsent = isConsent;
    }

    public final int AgeFrom;
    public final ArrayList<String> FeaturesAllowed;
    public final boolean IsAnalyticsAllowed;
    public final boolean IsChangeAllowed;
    public final boolean IsMarketingAllowed;
    public final int AgeTo;
    public final boolean IsConsent;
}
