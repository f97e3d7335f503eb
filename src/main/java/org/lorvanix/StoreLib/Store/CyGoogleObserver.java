package org.lorvanix.StoreLib.Store;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.lorvanix.StoreLib.Store.StoreCommon.CyIABInventory;
import org.lorvanix.StoreLib.Store.StoreCommon.CyIABPurchase;
import org.lorvanix.StoreLib.Store.StoreCommon.CyIABSkuDetails;
import org.lorvanix.StoreLib.Store.StoreGoogle.CyIABHelper;
import org.lorvanix.StoreLib.Store.StoreGoogle.CyIABResult;

public class CyGoogleObserver {
    private static final String TAG = "CyGoogleObserver";
    private static CyIABHelper s_IABHelper;
    private static CyIABHelper.CyOnIABSetupFinishedListener s_IABSetupFinishedListener;
    private static CyIABHelper.CyOnIABQueryInventoryFinishedListener s_IABGotInventoryListener;
    private static CyIABHelper.CyOnIABPurchaseFinishedListener s_IABPurchaseFinishedListener;
    private static CyIABHelper.CyOnIABConsumeFinishedListener s_IABConsumeFinishedListener;
    private static CyIABInventory s_IABPurchaseInventory;
    private static boolean s_BillingServiceAvailable = true;
    private static boolean s_DebugEnable;
 
    private static Activity s_hostActivity;
    /**
     * This code must differ from any other request code the host activity uses; otherwise their
     * results would be routed to the billing helper.
     */
    private static final int RC_REQUEST = 971179;
    // How many items we are currently consuming
    private static int s_IABConsumingItems;
   
    private static List<String> s_SkusToGetDetails;

    /**
     * All state is static, so constructing an observer replaces the helper, listeners and counters
     * shared by every instance.
     */
    public CyGoogleObserver(Activity activity, String appKey) {
        s_hostActivity = activity;

        s_BillingServiceAvailable = true;
        s_IABConsumingItems = 0;

        // Setup the key and permission bindage
        s_IABHelper = new CyIABHelper(s_hostActivity, appKey);

        // Get some debugging information on what we are trying to do
        s_IABHelper.enableDebugLogging(s_DebugEnable);

        //
        // Interface:
        //      void onConsumeFinished(CyIABPurchase purchase, CyIABResult result);
        //
        s_IABConsumeFinishedListener = new CyIABHelper.CyOnIABConsumeFinishedListener() {
            public void onConsumeFinished(final CyIABPurchase purchase, final CyIABResult result) {
                CyDebug.i(TAG, "IAB Consumption finished. Purchase: " + purchase + ", result: " + result);

                if (result.isSuccess()) {
                    // success - Item was consumed.
                    CyDebug.i(TAG, "IAB Consumption successful.");
                } else {
                    // error - Item failed to consume.
                    CyDebug.i(TAG, "IAB Error while consuming: " + result);
                }

                // Update our inventory state
                if (s_IABPurchaseInventory != null)
                    s_IABPurchaseInventory.erasePurchase(purchase.getSku());

                // The asynchronous operation is reported finished only when every consume started
                // by ConsumeItem has called back. With two consumables in flight, the first
                // callback takes the count from 2 to 1 and reports nothing; the second takes it to
                // 0 and reports success. Completion is reported as success even if an individual
                // consume failed.
                s_IABConsumingItems--;
                if (s_IABConsumingItems == 0) {
                    CyDebug.i(TAG, "IAB Items consumed.");
                    CyStore.s_numTransactions = 0;
                    CyStore.onFinishAsyncOperation(true);
                }

                CyDebug.i(TAG, "IAB End consumption flow.");
            }
        };

        //
        // Interface:
        //      void onQueryInventoryFinished(CyIABResult result, CyIABInventory inventory);
        //
        s_IABGotInventoryListener = new CyIABHelper.CyOnIABQueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(final CyIABResult result, final CyIABInventory inventory) {
                CyDebug.i(TAG, "IAB Query inventory finished.");

                // Abort on a missing, failed or empty inventory result
                boolean abortCallback = (null == inventory)
                        || (null == result)
                        || (null == inventory.mSkuMap)
                        || result.isFailure()
                        || (0 == inventory.mSkuMap.size());
                // A query that returns no SKUs at all counts as a failure. In that case the stored
                // inventory is left as it was and the operation reports false.
                if (abortCallback) {
                    CyDebug.i(TAG, "IAB Failed to query inventory: " + result);
                    CyStore.onFinishAsyncOperation(false);
                    return;
                }

                CyDebug.i(TAG, "IAB Query inventory was successful.");

                // Both branches replace the stored inventory and report success; only the log
                // message differs.
                if (null == s_IABPurchaseInventory) {
                    s_IABPurchaseInventory = inventory;
                    CyStore.onFinishAsyncOperation(true);
                    CyDebug.i(TAG, "IAB Initial inventory query finished; enabling main UI.");
                } else {
                    s_IABPurchaseInventory = inventory;
                    CyStore.onFinishAsyncOperation(true);
                    CyDebug.i(TAG, "IAB Updated inventory query finished.");
                }
            }
        };

        //
        // Interface:
        //      void onIABSetupFinished(CyIABResult result);
        //
        s_IABSetupFinishedListener = new CyIABHelper.CyOnIABSetupFinishedListener() {
            public void onIABSetupFinished(CyIABResult result) {
                CyDebug.i(TAG, "IAB Google Play IAB Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    CyDebug.i(TAG, "IAB Problem setting up in-app billing: " + result);
                    // No inventory query follows a failed setup. GetBillingServiceAvailable stays
                    // false until a new observer is constructed.
                    s_BillingServiceAvailable = false;
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                CyDebug.i(TAG, "IAB Setup successful. Querying inventory.");
                // Only SKUs added through AddItemToGetDetails before this point are included in
                // the detail query.
                s_IABHelper.queryInventoryAsync(true, s_SkusToGetDetails, s_IABGotInventoryListener);
            }
        };

        //
        // Interface:
        //      void onIABPurchaseFinished(CyIABResult result, CyIABPurchase purchase);
        //
        s_IABPurchaseFinishedListener = new CyIABHelper.CyOnIABPurchaseFinishedListener() {
            public void onIABPurchaseFinished(final CyIABResult result, final CyIABPurchase purchase) {
                CyDebug.i(TAG, "IAB Purchase finished: " + result + ", purchase: " + purchase);

                if (result.isFailure()) {
                    CyDebug.i(TAG, "IAB Error purchasing: " + result);

                    if (null == purchase) {
                        // With no purchase object there is no order or SKU, so placeholder values
                        // are passed.
                        CyStore.onBuyFeatureFailed("UNKNOWN", "");
                    } else {
                        CyStore.onBuyFeatureFailed(purchase.getOrderId(), purchase.getSku());
                    }

                    CyStore.s_numTransactions = 0;
                    CyStore.onFinishAsyncOperation(false);
                    return;
                }

                CyDebug.i(TAG, "IAB Purchase successful.");
                // The purchase is reported complete before any consumption. For consumables, the
                // async operation stays open until the consume callback brings the counter back to
                // zero.
                CyStore.onBuyFeatureComplete();

                //
                // As we have successfully purchased the item, check if we need to consume it in Google Play
                //
                if (CyStore.isProductConsumable(purchase.getSku())) {
                    CyDebug.i(TAG, "IAB We need to consume the item in GooglePlay...");

                    ConsumeItem(purchase);
                } else {

                    //
                    // Add the non-consumable purchase to the inventory
                    //
                    s_IABPurchaseInventory.addPurchase(purchase);
                    // Non-consumables finish here because no consume callback will follow.
                    CyStore.s_numTransactions = 0;
                    CyStore.onFinishAsyncOperation(true);
                }

            }
        };
    }

    public void Dispose() {
        CyDebug.i(TAG, "IAB Destroying helper.");
        if (s_IABHelper != null)
            s_IABHelper.dispose();
        // Other methods use the helper without a null check, so they must not be called after this
        // unless a new observer is constructed.
        s_IABHelper = null;
    }

    /**
     * Before setup is done, the setup listener performs the first inventory query. After that, the
     * query is re-run on the UI thread.
     */
    public void ProcessAsyncInitialisation() {
        //
        // Check if we need to do an initial Inventory query, or a full setup
        //
        if (!s_IABHelper.mSetupDone) {
            // IAB hasn't started yet.
            CyDebug.i(TAG, "IAB Google Play IAB setup starting...");
            s_IABHelper.startSetup(s_IABSetupFinishedListener);
        } else {
            // IAB has started, but we need to play with the Inventory so we need to run
            // on the UI thread
            s_hostActivity.runOnUiThread(new Runnable() {
                public void run() {
                    CyDebug.i(TAG, "IAB Google Play IAB re-querying inventory...");
                    s_IABHelper.queryInventoryAsync(true, s_SkusToGetDetails, s_IABGotInventoryListener);
                }
            });
        }
    }

    // Consume the item!
    void ConsumeItem(CyIABPurchase value) {
        CyDebug.i(TAG, "IAB Google Play ConsumeItem");

        // We can consume more than one item at a time. However, until we do an asynchronous
        // system that can trap all of the callbacks, we need to wait for the latest callback
        // before we can process the next. For now we keep track of the number of items being
        // consumed
        s_IABConsumingItems++;
        s_IABHelper.consumeAsync(value, s_IABConsumeFinishedListener);
    }

    public static void SetDebugEnable(boolean enable) {
        // The value is read only when an observer is constructed, so it must be set before that to
        // take effect.
        s_DebugEnable = enable;
    }

    public void OnFinishForConsuming(String purchaseToken) {
        s_IABHelper.OnFinishForConsuming(purchaseToken, s_IABPurchaseFinishedListener);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return s_IABHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Consumable SKUs always report false here, even when owned. A non-consumable matches only by
     * exact string comparison.
     */
    public boolean GetIsItemPurchased(String itemName) {
        if (s_IABPurchaseInventory != null) {
            List<String> purchases = s_IABPurchaseInventory.getAllOwnedSkus();
            for (int i = 0; i < purchases.size(); i++) {
                if (itemName.compareTo(purchases.get(i)) == 0) {
                    if (CyStore.isProductConsumable(purchases.get(i))) {
                        break;
                    } else if (s_IABPurchaseInventory.hasPurchase(purchases.get(i))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public void AddItemToGetDetails(String productID) {
        // The list is created on first use. Duplicate IDs are kept as given.
        if (s_SkusToGetDetails == null)
            s_SkusToGetDetails = new ArrayList<String>();

        s_SkusToGetDetails.add(productID);
    }

    public String GetItemPrice(String itemName) {
        // This value is returned when no inventory has loaded yet or the SKU has no details.
        String itemPrice = "No Price";
        if (s_IABPurchaseInventory != null) {
            CyIABSkuDetails details = s_IABPurchaseInventory.getSkuDetails(itemName);
            if (details != null)
                itemPrice = details.getPrice();
        }
        return itemPrice;
    }

    public void requestPurchase(final String itemName) {
        //
        // Launch the purchase UI flow.
        // We will be notified of completion via s_IABPurchaseFinishedListener
        //
        s_IABHelper.launchPurchaseFlow(s_hostActivity, itemName, RC_REQUEST, s_IABPurchaseFinishedListener);
    }

    public boolean GetBillingServiceAvailable() {
        return s_BillingServiceAvailable;
    }

    public CyIABInventory GetIABInventory() {
        return s_IABPurchaseInventory;
    }

    // Only activity results for our purchase request code are handled here
    public boolean onHandleActivityEvent(int type, Activity activity, Intent data, int requestCode, int resultCode) {
        // Only results for this observer's request code are handled. Anything else returns false
        // so that other handlers can take it.
        if (type == CyUnityActivity.EVENT_ACTIVITY_RESULT && requestCode == RC_REQUEST) {
            if (handleActivityResult(requestCode, resultCode, data)) {
                CyDebug.i(TAG, "IAB onActivityResult handled by IABUtil.");
                return true;
            }
        }
        return false;
    }
} // end CyGoogleObserver
