/*
 * Gathers key names, service endpoints, a timeout and default identifiers as public static final
 * fields of one class with no methods or state. Since each value is a compile-time constant, Java
 * inlines it into referencing classes, so changing one means recompiling its users.
 */
package com.calranor.orion.privacycore;

public class PrivacyCoreConstants {
    /**
     * The string values, not the field names, are the actual keys, so editing a value changes the
     * key itself.
     */
    public static final String GoogleInstallIdKey = "GoogleInstallId";
    public static final String UserAgeKey = "UserAge";
    public static final String UserLocationKey = "UserLocation";
    public static final String ShouldUseAgeRangeKey = "ShouldUseAgeRange";
    public static final String UserRegistrationDate = "UserRegistrationDate";
    public static final String UserPassedConsentAgeKey = "UserPassedConsentAge";
    public static final String LegalRulesVersionKey = "LegalRulesVersion";
    public static final String PrivacyRulesKey = "PrivacyRules";
    /**
     * These two keys carry a CheckboxStatus_ prefix that the other keys lack.
     */
    public static final String MarketingTrackingKey = "CheckboxStatus_MarketingTracking";
    public static final String AnalyticsTrackingKey = "CheckboxStatus_AnalyticsTracking";
    public static final String PrivacyFlowCompletedKey = "PrivacyFlowCompleted";
    public static final String GeoIpUrl = "https://geo.backend.example";
    public static final String PrivacyRulesUrl = "https://config.backend.example";
    public static final String DeleteAccountUrl = "https://account.backend.example/accounts/delete";
    public static final String CancelDeleteAccountUrl = "https://account.backend.example/accounts/delete/cancel";
    public static final String ConsentCheckUrl = "https://store.backend.example/consent/check/google";
    public static final String RegisterAccountUrl = "https://account.backend.example/register";
    public static final String KeyValueStoreFileName = "PrivacyManager";
    /**
     * A bare int with no unit attached.
     */
    public static final int RequestTimeout = 10;
    public static final String DefaultProduct = "com.calranor";
    public static final String DefaultPrivacyKey = "privacy-v2";
}
