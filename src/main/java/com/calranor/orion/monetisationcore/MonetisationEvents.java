package com.calranor.orion.monetisationcore;

// The results of the billing services, implemented on the C# side
public interface MonetisationEvents
{
    void OnInitialisedListener(int code, String message, String storeData);

    void OnInventoryReceivedListener(int code, String message, String products);

    void OnProductPurchasedListener(int code, String message, String transactions);

    void OnProductConsumedListener(int code, String message, String token, String transaction);

    void OnTransactionFinishedListener(int code, String message, String transaction);

    void OnPurchasesListener(int code, String message, String transactions);

    void OnPendingPurchasesListener(int code, String message, String transactions);

    void OnPurchaseHistoryListener(int code, String message, String transactions);

    void OnInAppMessageReceivedListener(boolean subscriptionStatusUpdated);

    void OnValidatePurchaseListener(int code, String message, String houstonTransaction);

    // the Houston purchase server's answers: its status code, status message and body

    void OnValidatePurchaseV2Listener(int code, String message, String response);

    void OnProductsDynamicStoreListener(int code, String message, String packs);

    void OnFeedDynamicStoreListener(int code, String message, String feed);

    void OnActiveSubscriptionsListener(int code, String message, String subscriptions);

    void OnCodashopPendingTransactionsListener(int code, String message, String transactions);

    void OnCodashopConsumeTransactionListener(int code, String message, String response);

    void OnCodashopSimulatePurchaseListener(int code, String message, String response);
}
