package com.calranor.orion.monetisationcore.billing;

import android.app.Activity;

import java.util.List;

// A store's billing, as C# drives it; every result goes back through MonetisationEvents
public interface IBillingService
{
    void initialise(Activity activity, int houstonGameId, String languageCode, boolean requestDynamicStoreProducts);

    void finalise();

    boolean isStoreAvailable();

    boolean isSubscriptionSupported();

    void queryInventory(List<String> skuList);

    void queryPurchases();

    void queryPurchaseHistory();

    void queryPendingPurchases();

    void purchaseProduct(String sku);

    void consumePurchase(String transactionId);

    void acknowledgePurchase(String transactionId);

    void validatePurchase(String sku, String signature, String originalJson, String publicKey);

    void validatePurchaseV2(String sku, String receipt, String publicKey, String signature, String forwardedFor, String metadata);

    void setApplicationUsername(String username);

    void getProductsDynamicStore();

    void getFeedDynamicStore();

    void getActiveSubscriptions();

    void codashopGetPendingTransactions(String gameKey, String userId);

    void codashopConsumeTransaction(String gameKey, String userId, String orderId);

    void codashopSimulatePurchase(String gameKey, String userId, String sku, String price, String currency);

    void showSubscriptionInAppMessage();
}
