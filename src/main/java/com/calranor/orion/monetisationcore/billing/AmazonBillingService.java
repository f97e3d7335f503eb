/*
 * Adapts the Amazon in-app purchasing SDK to IBillingService. Each asynchronous PurchasingService
 * response is turned into a MonetisationEvents callback that carries a status ordinal, a status
 * name and a JSON string. initialise registers the listener and requests user data, and
 * queryInventory fills availableProducts, which purchaseProduct checks first. Purchase and
 * purchase-update responses fill availablePurchases keyed by receipt id, and consumePurchase and
 * acknowledgePurchase look entries up there, remove them and fulfil them. Server-side requests are
 * handed as Runnables to a single-thread executor, so they run one at a time in submission order.
 */
package com.calranor.orion.monetisationcore.billing;

import android.app.Activity;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.calranor.orion.monetisationcore.MonetisationEvents;
import com.calranor.orion.monetisationcore.Utils;
import com.calranor.orion.monetisationcore.codashop.HoustonCodashopConsume;
import com.calranor.orion.monetisationcore.codashop.HoustonCodashopSimulatePurchase;
import com.calranor.orion.monetisationcore.codashop.HoustonCodashopTransactions;
import com.calranor.orion.monetisationcore.houston.HoustonDynamicStore;
import com.calranor.orion.monetisationcore.houston.HoustonSubscription;
import com.calranor.orion.monetisationcore.houston.HoustonValidation;
import com.calranor.orion.monetisationcore.product.AmazonProduct;
import com.calranor.orion.monetisationcore.transaction.AmazonTransaction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class AmazonBillingService implements IBillingService {
    /**
     * Products keyed by SKU, as taken from the SDK product map; each successful product response
     * clears the table and refills it.
     */
    private Hashtable<String, AmazonProduct> availableProducts = new Hashtable<String, AmazonProduct>();
    /**
     * Receipts keyed by receipt id, which is the transactionId that consumePurchase and
     * acknowledgePurchase expect; an entry stays until one of those removes it.
     */
    private Hashtable<String, Receipt> availablePurchases = new Hashtable<String, Receipt>();
    /**
     * A single worker thread, so two queued Houston requests never run at the same time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Activity mainActivity;
    private MonetisationEvents monetisationEvents;
    /**
     * Stays null until a successful user-data response arrives; consume and acknowledge pass it,
     * as it stands, into the transaction JSON.
     */
    private UserData userData;
    private int houstonGameId;
    private String languageCode;
    private String applicationUsername;
    /**
     * Written by queryPurchases or queryPendingPurchases just before getPurchaseUpdates, and read
     * when the response arrives, so it selects the listener for whichever query was started last.
     */
    private QueryPurchaseType queryPurchaseType;

    public AmazonBillingService(final MonetisationEvents events) {
        monetisationEvents = events;
    }

    /**
     * Builds the one listener the SDK calls back; its methods write into this object's fields and
     * forward each result to monetisationEvents.
     */
    private PurchasingListener getPurchaseListener(){
        return new PurchasingListener() {
            @Override
            public void onUserDataResponse(UserDataResponse userDataResponse) {
                Utils.Log("[onUserDataResponse] requestStatus: " + userDataResponse.getRequestStatus());

                // Save user data if successful
                if(userDataResponse.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL){
                    userData = userDataResponse.getUserData();
                }

                // Initialisation is reported for every status, not only success, with an empty
                // message.
                monetisationEvents.OnInitialisedListener(
                        userDataResponse.getRequestStatus().ordinal(),
                        userDataResponse.getRequestStatus().name(),
                        ""
                );
            }

            @Override
            public void onProductDataResponse(ProductDataResponse productDataResponse) {
                Utils.Log("[onProductDataResponse] requestStatus: " + productDataResponse.getRequestStatus());

                String products = "";

                // Save products and prepare the response
                if(productDataResponse.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL){

                    AmazonProduct product;
                    // Clearing first means a SKU missing from the latest response is dropped and
                    // can no longer be bought.
                    availableProducts.clear();
                    for (Map.Entry<String, Product> entry : productDataResponse.getProductData().entrySet()) {
                        Utils.Log("[Product] JSON: " + entry.getKey());
                        if(!availableProducts.containsKey(entry.getKey())){
                            product = new AmazonProduct(entry.getValue());
                            availableProducts.put(entry.getKey(), product);
                        }
                    }

                    // On success the payload is a JSON array, which is "[]" when no products came
                    // back; on failure it stays an empty string.
                    products = ConvertProductsToJsonString(getAvailableProducts());
                }

                monetisationEvents.OnInventoryReceivedListener(
                        productDataResponse.getRequestStatus().ordinal(),
                        productDataResponse.getRequestStatus().name(),
                        products
                );
            }


            @Override
            public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
                Utils.Log("[onPurchaseResponse] requestStatus: " + purchaseResponse.getRequestStatus());

                String transactions = "";

                if(purchaseResponse.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL){
                    // Stored so the purchase can be consumed or acknowledged later; a receipt with
                    // the same id replaces the earlier entry.
                    availablePurchases.put(purchaseResponse.getReceipt().getReceiptId(), purchaseResponse.getReceipt());

                    ArrayList<AmazonTransaction> transactionList = new ArrayList<AmazonTransaction>();
                    // A one-element list gives the payload the same array shape as the
                    // purchase-updates response.
                    transactionList.add(new AmazonTransaction(purchaseResponse.getReceipt(), purchaseResponse.getUserData()));
                    transactions = ConvertTransactionsToJsonString(transactionList);
                }

                monetisationEvents.OnProductPurchasedListener(
                        purchaseResponse.getRequestStatus().ordinal(),
                        purchaseResponse.getRequestStatus().name(),
                        transactions
                );
            }

            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
                Utils.Log("[onPurchaseUpdatesResponse] requestStatus: " + purchaseUpdatesResponse.getRequestStatus());

                String transactions = "";

                if(purchaseUpdatesResponse.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL){

                    ArrayList<AmazonTransaction> transactionList = new ArrayList<AmazonTransaction>();

                    for(Receipt receipt : purchaseUpdatesResponse.getReceipts()){
                        // An existing receipt with the same id is kept, but every receipt still
                        // goes into the reported list.
                        if(!availablePurchases.containsKey(receipt.getReceiptId())){
                            availablePurchases.put(receipt.getReceiptId(), receipt);
                        }

                        transactionList.add(new AmazonTransaction(receipt, purchaseUpdatesResponse.getUserData()));
                    }

                    transactions = ConvertTransactionsToJsonString(transactionList);
                }

                // Notify the listener that matches the last query type
                switch (queryPurchaseType) {
                    case All:
                        monetisationEvents.OnPurchasesListener(
                                purchaseUpdatesResponse.getRequestStatus().ordinal(),
                                purchaseUpdatesResponse.getRequestStatus().name(),
                                transactions
                        );
                        break;

                    case Pending:
                        monetisationEvents.OnPendingPurchasesListener(
                                purchaseUpdatesResponse.getRequestStatus().ordinal(),
                                purchaseUpdatesResponse.getRequestStatus().name(),
                                transactions
                        );
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void initialise(final Activity activity, final int houstonGameId, final String languageCode, final boolean requestDynamicStoreProducts) {
        // Logs whether the SDK is running in sandbox mode.
        Utils.Log("[initialise] IS_SANDBOX_MODE: " + PurchasingService.IS_SANDBOX_MODE);

        mainActivity = activity;
        this.houstonGameId = houstonGameId;
        this.languageCode = languageCode;

        // The listener must be registered before any request is made, because the SDK delivers
        // every response to it; the application context is used rather than the activity.
        PurchasingService.registerListener(activity.getApplicationContext(), getPurchaseListener());

        // Get userData (and also catch connection is valid)
        PurchasingService.getUserData();
    }

    @Override
    public void finalise() {
        Utils.Log("[finalise] Ending the connection with the billing client API");

        // Other methods dereference these fields, so finalise must be the last call made on this
        // instance.
        monetisationEvents = null;
        mainActivity = null;
        userData = null;
        availableProducts = null;
        availablePurchases = null;
    }

    @Override
    public boolean isStoreAvailable() {
        // Reports true without contacting the store.
        return true;
    }

    @Override
    public void queryInventory(final List<String> skuList) {
        // Wrapping in a HashSet drops duplicate SKUs: ["gems", "gems", "coins"] becomes {"gems",
        // "coins"}.
        PurchasingService.getProductData(new HashSet<String>(skuList));
    }

    @Override
    public void queryPurchases() {
        queryPurchaseType = QueryPurchaseType.All;
        // true asks the SDK for updates from the beginning; queryPendingPurchases passes false,
        // which asks only for those since the previous call.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void queryPurchaseHistory() {
        // Not available for Amazon
        monetisationEvents.OnPurchaseHistoryListener(
                AmazonRequestStatus.NOT_SUPPORTED.ordinal(),
                AmazonRequestStatus.NOT_SUPPORTED.name(),
                ""
        );
    }

    @Override
    public void queryPendingPurchases() {
        queryPurchaseType = QueryPurchaseType.Pending;
        PurchasingService.getPurchaseUpdates(false);
    }

    @Override
    public void purchaseProduct(final String sku) {
        // The SKU must be in the table filled by a successful queryInventory; otherwise FAILED is
        // reported at once and the SDK is not called.
        if(availableProducts.containsKey(sku)){
            PurchasingService.purchase(sku);
        }
        else{
            Utils.LogWarning("Product not found for productId/Sku: " + sku + ". Make sure you call QueryInventory() first.");

            monetisationEvents.OnProductPurchasedListener(
                    AmazonRequestStatus.FAILED.ordinal(),
                    AmazonRequestStatus.FAILED.name(),
                    ""
            );
        }
    }

    @Override
    public void consumePurchase(final String transactionId) {
        if(availablePurchases.containsKey(transactionId)) {
            // The transaction is built before the receipt is removed, so its JSON still carries
            // the receipt and user data.
            Receipt receipt = availablePurchases.get(transactionId);
            AmazonTransaction transaction = new AmazonTransaction(receipt, userData);

            availablePurchases.remove(transactionId);

            // Call fulfilment to consume item from Inventory
            PurchasingService.notifyFulfillment(transactionId, FulfillmentResult.FULFILLED);

            // On success the listener gets the transaction id together with the transaction JSON;
            // on failure both values are empty strings.
            monetisationEvents.OnProductConsumedListener(
                    AmazonRequestStatus.SUCCESSFUL.ordinal(),
                    AmazonRequestStatus.SUCCESSFUL.name(),
                    transactionId,
                    transaction.toJson().toString()
            );
        }
        else{
            Utils.LogWarning("Purchase not found to be consumed for transactionId: " + transactionId);

            monetisationEvents.OnProductConsumedListener(
                    AmazonRequestStatus.FAILED.ordinal(),
                    AmazonRequestStatus.FAILED.name(),
                    "",
                    ""
            );
        }
    }

    @Override
    public boolean isSubscriptionSupported() {
        return true;
    }

    @Override
    public void validatePurchaseV2(final String sku, final String receipt, final String publicKey, final String signature, final String forwardedFor, final String metadata) {
        // This feature is not available on Amazon
    }

    @Override
    public void acknowledgePurchase(final String transactionId) {
        // Handled like a consume operation: the purchase is fulfilled and reported as finished

        if(availablePurchases.containsKey(transactionId)) {
            Receipt receipt = availablePurchases.get(transactionId);
            AmazonTransaction transaction = new AmazonTransaction(receipt, userData);

            availablePurchases.remove(transactionId);

            // Call fulfilment to consume item from Inventory
            PurchasingService.notifyFulfillment(transactionId, FulfillmentResult.FULFILLED);

            monetisationEvents.OnTransactionFinishedListener(
                    AmazonRequestStatus.SUCCESSFUL.ordinal(),
                    AmazonRequestStatus.SUCCESSFUL.name(),
                    transaction.toJson().toString()
            );
        }
        else{
            // An unknown id, or one already consumed or acknowledged, lands here.
            Utils.LogWarning("Purchase not found to be acknowledge for transactionId: " + transactionId);

            monetisationEvents.OnTransactionFinishedListener(
                    AmazonRequestStatus.FAILED.ordinal(),
                    AmazonRequestStatus.FAILED.name(),
                    ""
            );
        }
    }

    @Override
    public void showSubscriptionInAppMessage() {
        // This feature is not available on Amazon
    }


    @Override
    public void validatePurchase(final String sku, final String signature, final String originalJson, final String publicKey) {
        // The price falls back to an empty string when the SKU was not loaded by queryInventory.
        AmazonProduct product = getProductBySku(sku);
        String price = product != null ? product.price : "";

        // Validation runs on the executor and reports through monetisationEvents itself, tagged
        // with the platform label "amazon".
        executor.execute(new HoustonValidation(signature, originalJson, price, applicationUsername, publicKey, monetisationEvents, "amazon"));
    }

    @Override
    public void setApplicationUsername(String applicationUsername) {
        // Read later by validatePurchase and getActiveSubscriptions, so it should be set before
        // either is called.
        this.applicationUsername  = applicationUsername;
        Utils.Log("setApplicationUsername = " + this.applicationUsername);
    }

    @Override
    public void getProductsDynamicStore(){
        // Packs and feed requests differ only in the RequestType they pass.
        executor.execute(new HoustonDynamicStore(houstonGameId, "Amazon", languageCode, monetisationEvents, HoustonDynamicStore.RequestType.Packs));
    }

    @Override
    public void getFeedDynamicStore(){
        executor.execute(new HoustonDynamicStore(houstonGameId, "Amazon", languageCode, monetisationEvents, HoustonDynamicStore.RequestType.Feed));
    }

    @Override
    public void getActiveSubscriptions() {
        // Uses the username and game id captured earlier, and the platform label "amazon".
        executor.execute(new HoustonSubscription(applicationUsername, houstonGameId, "amazon", monetisationEvents));
    }

    @Override
    public void codashopGetPendingTransactions(final String gameKey, final String userId) {
        // Each Codashop request runs on the same executor, so it queues behind any Houston request
        // already submitted.
        executor.execute(new HoustonCodashopTransactions(gameKey, userId, houstonGameId, monetisationEvents));
    }

    @Override
    public void codashopConsumeTransaction(final String gameKey, final String userId, final String orderId) {
        executor.execute(new HoustonCodashopConsume(gameKey, userId, orderId, monetisationEvents));
    }

    @Override
    public void codashopSimulatePurchase(final String gameKey, final String userId, final String sku, final String price, final String currency) {
        executor.execute(new HoustonCodashopSimulatePurchase(gameKey, userId, sku, price, currency, monetisationEvents));
    }

    /*
    *
    **** ENUMS ****
    *
    */

    private enum QueryPurchaseType {
        /**
         * Records which purchase query is in flight, so the shared update callback can be routed.
         */
        All,
        Pending
    }

    /**
     * Statuses for results this class produces itself; callers receive ordinal 0, 1 or 2 alongside
     * the name.
     */
    private enum AmazonRequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }

    private AmazonProduct getProductBySku(final String sku){
        // Returns null for an unknown SKU, including before any inventory has been loaded.
        if(availableProducts.containsKey(sku)){
            return availableProducts.get(sku);
        }

        return null;
    }


    private ArrayList<AmazonProduct> getAvailableProducts(){
        // Copies the values into a new list; the order follows the Hashtable's iteration order,
        // not the order of the SDK response.
        return new ArrayList<AmazonProduct>(availableProducts.values());
    }

    private String ConvertProductsToJsonString(ArrayList<AmazonProduct> products){
        // Each product's JSON object becomes one array element, and the array is serialised as one
        // string for the listener.
        JSONArray itemsData = new JSONArray();

        for(AmazonProduct product : products){
            itemsData.put(product.toJson());
        }

        return itemsData.toString();
    }

    private String ConvertTransactionsToJsonString(ArrayList<AmazonTransaction> transactions){
        // Built the same way as the product array, from each transaction's toJson.
        JSONArray itemsData = new JSONArray();

        for(AmazonTransaction transaction : transactions){
            itemsData.put(transaction.toJson());
        }

        return itemsData.toString();
    }
}
