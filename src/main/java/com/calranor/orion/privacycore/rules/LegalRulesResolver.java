/*
 * Finds the age-group rule for a user's regulation and age once, in the constructor, then exposes
 * that rule's bounds and flags through read-only getters.
 */
package com.calranor.orion.privacycore.rules;

import com.calranor.orion.privacycore.data.AgeGroupRules;
import com.calranor.orion.privacycore.data.PrivacyRules;
import com.calranor.orion.privacycore.logger.Logger;

import java.util.ArrayList;

public class LegalRulesResolver {
    private final AgeGroupRules ageGroupRule;

    public LegalRulesResolver(final PrivacyRules privacyRules, final String userRegulation, final int userAge) {
        Logger.logVerbose("LegalRulesResolver userRegulation = " + userRegulation + " userAge = " + userAge);

        // This default rule is kept when the regulation has no entry or no age range matches.
        AgeGroupRules findRule = new AgeGroupRules();
        // A regulation key that is not in the map yields null, so the loop is skipped and the
        // default rule stays.
        ArrayList<AgeGroupRules> groups = privacyRules.Regulations.get(userRegulation);
        if (groups != null) {
            for (int indexRule = 0; indexRule < groups.size(); indexRule++) {
                AgeGroupRules ageRule = groups.get(indexRule);
                // Both bounds are inclusive and the first match in list order wins: with groups
                // 0–12 and 12–17, age 12 picks 0–12.
                if (userAge >= ageRule.AgeFrom && userAge <= ageRule.AgeTo) {
                    findRule = ageRule;
                    break;
                }
            }
        }
        this.ageGroupRule = findRule;
    }

    public boolean getIsConsent() {
        return this.ageGroupRule.IsConsent;
    }

    public int getAgeFrom() {
        return this.ageGroupRule.AgeFrom;
    }

    public int getAgeTo() {
        return this.ageGroupRule.AgeTo;
    }

    public boolean getIsAnalyticsAllowed() {
        return this.ageGroupRule.IsAnalyticsAllowed;
    }

    public boolean getIsMarketingAllowed() {
        return this.ageGroupRule.IsMarketingAllowed;
    }

    public boolean getIsChangeAllowed() {
        return this.ageGroupRule.IsChangeAllowed;
    }

    /**
     * Returns the stored rule's list object itself, not a copy.
     */
    public ArrayList<String> getFeaturesAllowed() {
        return this.ageGroupRule.FeaturesAllowed;
    }
}
