/*
 * Wraps the Google Play Billing client to load product details, launch purchases, list owned,
 * pending and past purchases, and acknowledge or consume them. Outcomes go to a MonetisationEvents
 * object as a response code, a debug message and a JSON string. initialise must run first: it
 * builds the client and connects, and the connection listener reports initialisation, resets the
 * reconnect backoff and reconnects after a disconnect. Each query runs the in-app product type
 * first and starts the subscription query from its callback, so shared fields collect both results
 * before one listener reports them. Purchases are split into acknowledged and pending lists that
 * later acknowledge and consume calls search by purchase token. Validation, dynamic store,
 * subscription and Codashop requests are Houston tasks run on one background thread.
 */
package com.calranor.orion.monetisationcore.billing;

import android.app.Activity;
import android.os.Handler;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.calranor.orion.monetisationcore.MonetisationEvents;
import com.calranor.orion.monetisationcore.Utils;
import com.calranor.orion.monetisationcore.codashop.HoustonCodashopConsume;
import com.calranor.orion.monetisationcore.codashop.HoustonCodashopSimulatePurchase;
import com.calranor.orion.monetisationcore.codashop.HoustonCodashopTransactions;
import com.calranor.orion.monetisationcore.houston.HoustonDynamicStore;
import com.calranor.orion.monetisationcore.houston.HoustonSubscription;
import com.calranor.orion.monetisationcore.houston.HoustonValidation;
import com.calranor.orion.monetisationcore.houston.HoustonValidationV2;
import com.calranor.orion.monetisationcore.product.GoogleProduct;
import com.calranor.orion.monetisationcore.transaction.GoogleTransaction;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBillingService implements IBillingService
{
    /**
     * Backoff bounds: the first reconnect waits 1000 ms, each later one doubles, and no delay
     * exceeds 900000 ms (15 minutes).
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 900000L;
    /**
     * Response code passed to the events object when consume or acknowledge finds no stored
     * transaction for the given token.
     */
    private static final int CUSTOM_ERROR_CORE_NOT_FOUND = 404;

    /**
     * Created in initialise, so every method that touches the client needs initialise to have run
     * and finalise not to have cleared it.
     */
    private BillingClient billingClient;

    /**
     * Product details keyed by product id and filled by queryInventory; purchaseProduct and both
     * validate methods look skus up here, so a sku missing from the last inventory query cannot be
     * bought or priced.
     */
    private Hashtable<String,GoogleProduct> availableProducts = new Hashtable<String, GoogleProduct>();

    // Purchases that have been acknowledged/consumed
    private ArrayList<GoogleTransaction> transactionPurchases = new ArrayList<>();
    /**
     * Built from purchase history records of both product types; cleared when queryPurchaseHistory
     * starts and reported whole when its subscription step returns.
     */
    private ArrayList<GoogleTransaction> transactionHistory = new ArrayList<>();

    // Purchases waiting to be acknowledged/consumed
    private ArrayList<GoogleTransaction> pendingPurchases = new ArrayList<>();
    /**
     * Transaction whose acknowledge or consume is awaiting its async response; set before the call
     * and read and cleared in the response listener. Only one such operation should be outstanding
     * at a time, or the response is reported against whichever transaction was stored last.
     */
    private GoogleTransaction currentTransaction;

    private MonetisationEvents monetisationEvents;
    private Activity mainActivity;

    private String applicationUsername;

    private int houstonGameId;
    private String languageCode;
    /**
     * When true, a successful first connection starts a dynamic-store initialisation request
     * instead of calling the initialised listener directly.
     */
    private boolean requestDynamicStoreProducts;
    /**
     * Becomes true only after a setup result of OK; once true, later setup callbacks from
     * reconnects return early without reporting initialisation again.
     */
    private boolean isInitialised;

    /**
     * A single worker thread, so Houston tasks run one at a time, in the order submitted, off the
     * caller's thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs
     * this service, and reconnect attempts run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Delay for the next reconnect attempt; doubled after each scheduling and reset to the start
     * value by any setup result.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

    public GoogleBillingService(final MonetisationEvents monetisationEvents)
    {
        this.monetisationEvents = monetisationEvents;
    }

    /**
     * Schedules one delayed startConnection, then doubles the delay for the next attempt. Example:
     * delays run 1000, 2000, 4000 up to 512000 ms; the next doubling gives 1024000, which is
     * capped to 900000, and later attempts keep that delay until a setup result resets it.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff()
    {
        handler.postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        billingClient.startConnection(billingClientStateListener);
                    }
                },
                reconnectMilliseconds
        );

        // postDelayed has already read the delay, so this doubling only affects the following
        // attempt.
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * Stores the Houston game id, language and dynamic-store flag for later requests, then builds
     * the client with the purchase-update listener and starts connecting. The connection result
     * arrives later in billingClientStateListener, not here.
     */
    @Override
    public void initialise(final Activity activity,final int houstonGameId,final String languageCode,final boolean requestDynamicStoreProducts)
    {
        mainActivity = activity;
        this.houstonGameId = houstonGameId;
        this.languageCode = languageCode;
        this.requestDynamicStoreProducts = requestDynamicStoreProducts;

        // enablePendingPurchases lets the client return purchases whose payment is still
        // outstanding; these are unacknowledged, so updatePurchases puts them in pendingPurchases.
        billingClient = BillingClient.newBuilder(mainActivity)
                .setListener(purchasesUpdatedListener).enablePendingPurchases().build();

        billingClient.startConnection(billingClientStateListener);
    }

    /**
     * Ends the connection and drops the events object, activity, client, lists and in-flight
     * transaction. isInitialised is reset, so the next successful setup after initialise reports
     * initialisation again.
     */
    @Override
    public void finalise()
    {
        Utils.Log("[finalise] Ending the connection with the billing client API");

        if(billingClient != null)
        {
            billingClient.endConnection();
        }

        monetisationEvents = null;
        mainActivity = null;
        billingClient = null;
        currentTransaction = null;
        availableProducts = null;
        pendingPurchases = null;
        transactionHistory = null;
        transactionPurchases = null;
        isInitialised = false;
    }

    @Override
    public boolean isStoreAvailable()
    {
        // False before setup finishes, and after a disconnect until a reconnect succeeds.
        return billingClient.isReady();
    }

    @Override
    public boolean isSubscriptionSupported()
    {
        // Any code other than OK, including one caused by a disconnected client, counts as
        // unsupported.
        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Clears the cache so the reported inventory holds only the products of this request; the
     * result is reported once, after both product types have been queried.
     */
    @Override
    public void queryInventory(final List<String> skuList)
    {
        availableProducts.clear();
        queryInventory(skuList, productDetailsResponseListener);
    }

    /**
     * Runs the in-app query and, from its callback, the subscription query with the given
     * listener, so that listener sees availableProducts holding both types. The in-app result code
     * is not checked: a failed in-app step still moves on to subscriptions.
     */
    private void queryInventory(final List<String> skuList, final ProductDetailsResponseListener responseListener)
    {
        queryInventory(skuList, BillingClient.ProductType.INAPP, new ProductDetailsResponseListener()
        {
            @Override
            public void onProductDetailsResponse(final BillingResult billingResult, final List<ProductDetails> list)
            {
                //store the in-app products
                updateAvailableProducts(list);

                //then query the subscriptions
                queryInventory(skuList,BillingClient.ProductType.SUBS,responseListener);
            }
        });
    }

    /**
     * Builds one product entry per id, all with the same type; an id unknown for that type is
     * simply absent from the response list.
     */
    private void queryInventory(final List<String> skuList, final String skuType, final ProductDetailsResponseListener responseListener)
    {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId: skuList)
        {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(skuType).build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, responseListener);
    }

    /**
     * Clears both purchase lists, collects in-app and then subscription purchases, and reports
     * only the acknowledged list through purchasesResponseListener. The pending list is filled as
     * well and stays available for later acknowledge and consume calls.
     */
    @Override
    public void queryPurchases()
    {
        transactionPurchases.clear();
        pendingPurchases.clear();

        queryPurchases(BillingClient.ProductType.INAPP, new PurchasesResponseListener()
        {
            @Override
            public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchaseList)
            {
                updatePurchases(purchaseList);

                // The subscription step uses the shared listener, which adds its results and then
                // reports; the in-app result code is not passed on.
                queryPurchases(BillingClient.ProductType.SUBS, purchasesResponseListener);
            }
        });
    }

    private void queryPurchases(final String skuType,final PurchasesResponseListener responseListener)
    {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(skuType)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams,responseListener);
    }

    /**
     * Same two-step chain for history records: in-app records are added, then the subscription
     * callback adds its records and reports transactionHistory.
     */
    @Override
    public void queryPurchaseHistory()
    {
        transactionHistory.clear();
        queryPurchaseHistory(BillingClient.ProductType.INAPP, new PurchaseHistoryResponseListener()
        {
            @Override
            public void onPurchaseHistoryResponse(final BillingResult billingResult, final List<PurchaseHistoryRecord> list)
            {
                updatePurchaseHistory(list);
                queryPurchaseHistory(BillingClient.ProductType.SUBS,purchaseHistoryResponseListener);
            }
        });
    }

    private void queryPurchaseHistory(final String skuType,final PurchaseHistoryResponseListener responseListener)
    {
        QueryPurchaseHistoryParams queryPurchaseHistoryParams = QueryPurchaseHistoryParams.newBuilder().setProductType(skuType).build();
        billingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams,responseListener);
    }

    /**
     * Gathers purchases exactly as queryPurchases does, but its final listener reports
     * pendingPurchases, the unacknowledged purchases, instead of the acknowledged ones.
     */
    @Override
    public void queryPendingPurchases()
    {
        transactionPurchases.clear();
        pendingPurchases.clear();

        queryPurchases(BillingClient.ProductType.INAPP, new PurchasesResponseListener()
        {
            @Override
            public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchaseList)
            {
                Utils.Log("[onQueryPendingPurchasesResponse] ResponseCode: "+billingResult.getResponseCode()+
                        " DebugMessage: "+billingResult.getDebugMessage()+" Purchases: "+purchaseList);

                updatePurchases(purchaseList);

                queryPurchases(BillingClient.ProductType.SUBS, pendingPurchasesResponseListener);
            }
        });
    }

    /**
     * Only skus cached by queryInventory can be bought; any other sku sends ERROR with an empty
     * transaction string to the purchase listener, and no billing flow starts.
     */
    @Override
    public void purchaseProduct(final String sku)
    {
        if(availableProducts.containsKey(sku))
        {
            purchaseProduct(Objects.requireNonNull(getProductBySku(sku)).productDetails);
        }
        else
        {
            final String errorMessage = "Product not found for productId/Sku: "+sku+". "+
                    "Make sure you call QueryInventory() first.";
            Utils.LogWarning(errorMessage);

            monetisationEvents.OnProductPurchasedListener(BillingClient.BillingResponseCode.ERROR,errorMessage,"");
        }
    }

    /**
     * Opens the Play purchase screen for one product and passes applicationUsername as the account
     * identifier of the flow, so setApplicationUsername should be called before buying. An OK
     * launch result only means the screen opened; the purchase outcome arrives later in
     * purchasesUpdatedListener. Any other code is reported at once.
     */
    private void purchaseProduct(final ProductDetails productDetails)
    {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(CreateProductDetailsParams(productDetails));

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(applicationUsername)
                .build();

        final BillingResult billingResult = billingClient.launchBillingFlow(mainActivity,billingFlowParams);
        if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
            Utils.LogWarning("Failed to launch billing flow for productId/Sku: "+
                    productDetails.getProductId()+" Error:"+billingResult.getDebugMessage());

            monetisationEvents.OnProductPurchasedListener(
                    billingResult.getResponseCode(),billingResult.getDebugMessage(),"");
        }
    }

    /**
     * A subscription must carry an offer token, and the first offer in its details is the one
     * used; in-app products need no token.
     */
    private BillingFlowParams.ProductDetailsParams CreateProductDetailsParams(final ProductDetails productDetails)
    {
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
        builder.setProductDetails(productDetails);

        if(productDetails.getProductType().equals(BillingClient.ProductType.SUBS))
        {
            builder.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        return builder.build();
    }

    /**
     * Matches the id against purchase tokens in the pending list and then the acknowledged list,
     * so an acknowledged purchase can still be consumed. A miss reports the not-found code with
     * the id wrapped as a purchaseToken JSON object.
     */
    @Override
    public void consumePurchase(final String transactionId)
    {
        final GoogleTransaction transaction = findPendingPurchase(transactionId,false);
        if(transaction != null)
        {
            // Stored before the async call because the consume response listener reads it to
            // report the transaction.
            currentTransaction = transaction;
            consumePurchase(transaction);
        }
        else
        {
            final String errorMessage = "Purchase not found to be consumed for transactionId: "+transactionId;
            Utils.LogWarning(errorMessage);

            monetisationEvents.OnProductConsumedListener(CUSTOM_ERROR_CORE_NOT_FOUND,
                                                        errorMessage,"",getTransactionIdAsJson(transactionId));
        }
    }

    private void consumePurchase(final GoogleTransaction transaction)
    {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(transaction.purchaseToken).build();
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * Only unacknowledged entries of pendingPurchases qualify. Example: a token present only in
     * transactionPurchases is found by consumePurchase, but here it leads to the not-found code on
     * the transaction-finished listener.
     */
    @Override
    public void acknowledgePurchase(final String transactionId)
    {
        final GoogleTransaction transaction = findPendingPurchase(transactionId,true);
        if(transaction != null)
        {
            currentTransaction = transaction;
            acknowledgePurchase(transaction);
        }
        else
        {
            final String errorMessage = "Purchase not found to be acknowledge for transactionId: "+transactionId;
            Utils.LogWarning(errorMessage);

            monetisationEvents.OnTransactionFinishedListener(CUSTOM_ERROR_CORE_NOT_FOUND,
                                                            errorMessage,getTransactionIdAsJson(transactionId));
        }
    }

    /**
     * Sends the acknowledge only for a transaction in PURCHASED state that is not yet
     * acknowledged; one still in PENDING state is rejected, with its state in the message. A
     * rejection is reported at once with an empty transaction string, and currentTransaction is
     * cleared here because no response listener will run for it.
     */
    private void acknowledgePurchase(final GoogleTransaction transaction)
    {
        String errorMessage = null;

        if(transaction.purchaseState == Purchase.PurchaseState.PURCHASED)
        {
            if(transaction.acknowledged == false)
            {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(transaction.purchaseToken).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
            else
            {
                errorMessage = "Purchase of the transactionId: "+transaction.purchaseToken+" was already acknowledge";
            }
        }
        else
        {
            errorMessage = "Purchase of the transactionId: "+transaction.purchaseToken+
                           " is at state "+transaction.purchaseState;
        }

        if(errorMessage != null)
        {
            Utils.LogWarning(errorMessage);
            monetisationEvents.OnTransactionFinishedListener(BillingClient.BillingResponseCode.ERROR,errorMessage,"");
            currentTransaction = null;
        }
    }

    /**
     * Takes the price from the cached product, so the sku must have been loaded by queryInventory;
     * the request task then runs on the background executor with the events object handed to it.
     */
    @Override
    public void validatePurchase(String sku, String signature, String originalJson,String publicKey)
    {
        final GoogleProduct product = getProductBySku(sku);
        executor.execute(new HoustonValidation(signature, originalJson,product.price,applicationUsername,publicKey,monetisationEvents,"google"));
    }

    /**
     * Sends the decimal price and currency code of the cached product, together with the Houston
     * game id and the forwarded-for and metadata values, in place of the formatted price.
     */
    @Override
    public void validatePurchaseV2(String sku, String receipt, String publicKey,String signature, String forwardedFor, String metadata)
    {
        final GoogleProduct product = getProductBySku(sku);

        executor.execute(new HoustonValidationV2(houstonGameId,applicationUsername,receipt,publicKey,signature,product.priceDecimal,product.priceCurrencyCode,forwardedFor,metadata,monetisationEvents));
    }

    /**
     * The username is also sent with validation and subscription requests, so it should be set
     * before those calls too.
     */
    @Override
    public void setApplicationUsername(String username)
    {
        applicationUsername = username; //save the username to be used in purchaseProduct().
        Utils.Log("setApplicationUsername = "+applicationUsername);
    }

    /**
     * Dynamic-store requests run on the executor with the language given at initialise; the Packs
     * and Feed requests differ only in request type.
     */
    @Override
    public void getProductsDynamicStore()
    {
        executor.execute(new HoustonDynamicStore(houstonGameId,"Google",languageCode,monetisationEvents,HoustonDynamicStore.RequestType.Packs));
    }

    @Override
    public void getFeedDynamicStore()
    {
        executor.execute(new HoustonDynamicStore(houstonGameId,"Google",languageCode,monetisationEvents,HoustonDynamicStore.RequestType.Feed));
    }

    /**
     * Requests subscriptions for applicationUsername and the Houston game id on the executor.
     */
    @Override
    public void getActiveSubscriptions()
    {
        executor.execute(new HoustonSubscription(applicationUsername,houstonGameId,"google",monetisationEvents));
    }

    /**
     * The three Codashop calls pass their arguments straight to background tasks; only the
     * pending-transactions request also gets the Houston game id.
     */
    @Override
    public void codashopGetPendingTransactions(final String gameKey, final String userId)
    {
        executor.execute(new HoustonCodashopTransactions(gameKey,userId,houstonGameId,monetisationEvents));
    }

    @Override
    public void codashopConsumeTransaction(final String gameKey, final String userId, final String orderId)
    {
        executor.execute(new HoustonCodashopConsume(gameKey,userId,orderId,monetisationEvents));
    }

    @Override
    public void codashopSimulatePurchase(final String gameKey, final String userId, final String sku, final String price, final String currency)
    {
        executor.execute(new HoustonCodashopSimulatePurchase(gameKey,userId,sku,price,currency,monetisationEvents));
    }

    /**
     * Asks Play to show transactional in-app messages. The listener gets true when the
     * subscription status was updated, false when no action was needed, and no call for any other
     * response code.
     */
    @Override
    public void showSubscriptionInAppMessage()
    {
        InAppMessageParams inAppMessageParams = InAppMessageParams
                .newBuilder()
                .addInAppMessageCategoryToShow(BillingClient.InAppMessageCategoryId.TRANSACTIONAL)
                .build();

        billingClient.showInAppMessages(mainActivity, inAppMessageParams, new InAppMessageResponseListener()
        {
            @Override
            public void onInAppMessageResponse(InAppMessageResult inAppMessageResult)
            {
                if(inAppMessageResult.getResponseCode() == InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED)
                {
                    Utils.Log("[onInAppMessageResponse] NO_ACTION_NEEDED");
                    monetisationEvents.OnInAppMessageReceivedListener(false);
                }
                else
                if(inAppMessageResult.getResponseCode() == InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED)
                {
                    Utils.Log("[onInAppMessageResponse] SUBSCRIPTION_STATUS_UPDATED");
                    monetisationEvents.OnInAppMessageReceivedListener(true);
                }
            }
        });
    }

    /**
     * Every setup result, failed ones included, resets the backoff delay to its start value.
     */
    private final BillingClientStateListener billingClientStateListener = new BillingClientStateListener()
    {
        @Override
        public void onBillingSetupFinished(final BillingResult billingResult)
        {
            Utils.Log("[onBillingSetupFinished] "+
                      "ResponseCode: "+billingResult.getResponseCode()+
                      " DebugMessage: "+billingResult.getDebugMessage());

            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
            // Keeps a reconnect after a successful start from reporting initialisation or
            // requesting the store a second time.
            if(isInitialised)
            {
                return;
            }

            // Example: a first setup that returns a failure code leaves this false and reports
            // that code below; if a later setup result is OK, initialisation is reported again,
            // this time with OK.
            isInitialised = (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
            if( isInitialised && requestDynamicStoreProducts )
            {
               // With dynamic-store products requested, the initialised listener is not called
               // here; the events object is passed to the initialisation request instead.
               executor.execute(new HoustonDynamicStore(houstonGameId,
                        "Google",
                        languageCode,
                        monetisationEvents,
                        HoustonDynamicStore.RequestType.Initialisation));
            }
            else
            {
                // Reached on failure, or on success without dynamic store; the code and message
                // are passed on as received.
                monetisationEvents.OnInitialisedListener(billingResult.getResponseCode(),billingResult.getDebugMessage(),"");
            }
        }

        // Starts the backoff retries; a retry that connects resets the delay through
        // onBillingSetupFinished.
        @Override
        public void onBillingServiceDisconnected()
        {
            Utils.Log("[onBillingServiceDisconnected] ResponseCode: -1 DebugMessage: Billing Service Disconnected");
            retryBillingServiceConnectionWithExponentialBackoff();
        }
    };

    /**
     * Final step of the public inventory query: it reports only the subscription step's code,
     * together with all cached products as a JSON array.
     */
    private final ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener()
    {
        @Override
        public void onProductDetailsResponse(final BillingResult billingResult, final List<ProductDetails> list)
        {
            updateAvailableProducts(list);
            monetisationEvents.OnInventoryReceivedListener(billingResult.getResponseCode(),
                                                            billingResult.getDebugMessage(),
                                                            convertProductsToJsonString(getAvailableProducts()));
        }
    };

    /**
     * Receives the results of launched billing flows. A null purchase list still produces an
     * event, carrying an empty array.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener()
    {
        @Override
        public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchaseList)
        {
            Utils.Log("[onPurchasesUpdated] "+
                      "ResponseCode: "+billingResult.getResponseCode()+
                      " DebugMessage: "+billingResult.getDebugMessage()+
                      " Purchases: "+purchaseList);

            final ArrayList<GoogleTransaction> transactions = new ArrayList<>();

            if (purchaseList != null)
            {
                // Appends the new purchases to the acknowledged or pending list without clearing,
                // so they can be acknowledged or consumed without a new query. A token already
                // listed is added again, and lookups return the first match.
                updatePurchases(purchaseList);

                for (final Purchase purchase : purchaseList)
                {
                    Utils.Log("[onPurchasesUpdated] JSON: "+purchase.getOriginalJson());
                    transactions.add(new GoogleTransaction(purchase));
                }
            }

            // Only the purchases of this update are reported, not the accumulated lists.
            monetisationEvents.OnProductPurchasedListener(billingResult.getResponseCode(),
                                                          billingResult.getDebugMessage(),
                                                          convertTransactionsToJsonString(transactions));
        }
    };

    /**
     * Subscription step of queryPurchases, which adds its purchases and reports the acknowledged
     * list.
     */
    private final PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener()
    {
        @Override
        public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchaseList)
        {
            updatePurchases(purchaseList);

            monetisationEvents.OnPurchasesListener(billingResult.getResponseCode(),
                                                   billingResult.getDebugMessage(),
                                                   convertTransactionsToJsonString(transactionPurchases));
        }
    };

    /**
     * Subscription step of queryPendingPurchases, which adds its purchases and reports the pending
     * list.
     */
    private final PurchasesResponseListener pendingPurchasesResponseListener = new PurchasesResponseListener()
    {
        @Override
        public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchaseList)
        {
            updatePurchases(purchaseList);

            monetisationEvents.OnPendingPurchasesListener(billingResult.getResponseCode(),
                                                          billingResult.getDebugMessage(),
                                                          convertTransactionsToJsonString(pendingPurchases));
        }
    };

    /**
     * Subscription step of queryPurchaseHistory, which adds its records and reports the whole
     * history.
     */
    private final PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener()
    {
        @Override
        public void onPurchaseHistoryResponse(final BillingResult billingResult, final List<PurchaseHistoryRecord> list)
        {
            updatePurchaseHistory(list);
            monetisationEvents.OnPurchaseHistoryListener(billingResult.getResponseCode(),
                                                         billingResult.getDebugMessage(),
                                                         convertTransactionsToJsonString(transactionHistory));
        }
    };

    /**
     * Reports the acknowledge result with the transaction stored in currentTransaction, then frees
     * the slot. The entry is neither moved nor marked, so it stays in pendingPurchases until the
     * next purchases query.
     */
    private final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener()
    {
        @Override
        public void onAcknowledgePurchaseResponse(final BillingResult billingResult)
        {
            Utils.Log("[onAcknowledgePurchaseResponse] "+
                      "ResponseCode: "+billingResult.getResponseCode()+
                      " DebugMessage: "+billingResult.getDebugMessage());

            monetisationEvents.OnTransactionFinishedListener(billingResult.getResponseCode(),
                                                             billingResult.getDebugMessage(),
                                                             currentTransaction.toJson().toString());
            currentTransaction = null;
        }
    };

    /**
     * Reports the consumed token with the stored transaction's JSON, then frees the slot; the
     * entry stays in its list until a new purchases query clears it.
     */
    private final ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener()
    {
        @Override
        public void onConsumeResponse(final BillingResult billingResult, final String purchaseToken)
        {
            Utils.Log("[onConsumeResponse] "+
                      "ResponseCode: "+billingResult.getResponseCode()+
                      " DebugMessage: "+billingResult.getDebugMessage()+
                      " PurchaseToken: "+purchaseToken);

            monetisationEvents.OnProductConsumedListener(billingResult.getResponseCode(),
                                                        billingResult.getDebugMessage(),
                                                        purchaseToken, currentTransaction.toJson().toString());
            currentTransaction = null;
        }
    };

    /**
     * Adds products keyed by id and keeps the first one seen. In-app results arrive before
     * subscriptions, so an id returned for both types keeps its in-app entry. A null list adds
     * nothing.
     */
    private void updateAvailableProducts(final List<ProductDetails> productDetailsList)
    {
        if(productDetailsList == null)
        {
            return;
        }

        for(final ProductDetails productDetails : productDetailsList)
        {
            Utils.Log("[Product] JSON: "+productDetails.toString());

            if(availableProducts.containsKey(productDetails.getProductId()) == false)
            {
                final GoogleProduct product = new GoogleProduct(Objects.requireNonNull(productDetails));
                availableProducts.put(productDetails.getProductId(), product);
            }
        }
    }

    /**
     * Returns a copy, so later cache changes do not affect the caller's list; the order follows
     * the Hashtable, not the request order.
     */
    private ArrayList<GoogleProduct> getAvailableProducts()
    {
        return new ArrayList<>(availableProducts.values());
    }

    /**
     * Only appends, because callers clear transactionHistory before the chain starts; a null list
     * adds nothing.
     */
    private void updatePurchaseHistory(List<PurchaseHistoryRecord> purchaseHistoryRecordList)
    {
        if(purchaseHistoryRecordList != null)
        {
            for(final PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList)
            {
                Utils.Log("[PurchaseHistoryRecord] JSON: "+purchaseHistoryRecord.getOriginalJson());
                transactionHistory.add(new GoogleTransaction(purchaseHistoryRecord));
            }
        }
    }

    /**
     * Splits purchases by the acknowledged flag: acknowledged ones go to transactionPurchases and
     * all others, including purchases still awaiting payment, go to pendingPurchases. A null list
     * is ignored.
     */
    private void updatePurchases(final List<Purchase> purchaseList)
    {
        if (purchaseList == null)
        {
            return;
        }

        for(final Purchase purchase : purchaseList)
        {
            Utils.Log("[Purchase] JSON: "+purchase.getOriginalJson());

            final GoogleTransaction transaction = new GoogleTransaction(purchase);
            if(purchase.isAcknowledged())
            {
                transactionPurchases.add(transaction);
            }
            else
            {
                pendingPurchases.add(transaction);
            }
        }
    }

    /**
     * Searches pendingPurchases first by purchase token. With checkAcknowledged true, the entry
     * must also be unacknowledged and transactionPurchases is never searched; with false, the
     * first token match in either list wins. Returns null when nothing matches.
     */
    private GoogleTransaction findPendingPurchase(final String transactionId, final boolean checkAcknowledged)
    {
        for(GoogleTransaction transaction : pendingPurchases)
        {
            if(transaction.purchaseToken.equals(transactionId) && (checkAcknowledged == false || transaction.acknowledged == false) )
            {
                return transaction;
            }
        }

        if(checkAcknowledged)
        {
            return null;
        }

        for(GoogleTransaction transaction : transactionPurchases)
        {
            if(transaction.purchaseToken.equals(transactionId))
            {
                return transaction;
            }
        }
        return null;
    }

    /**
     * Returns null for a sku that is not in the cache.
     */
    private GoogleProduct getProductBySku(final String skuProduct)
    {
        if(availableProducts.containsKey(skuProduct))
        {
            return availableProducts.get(skuProduct);
        }

        return null;
    }

    /**
     * Puts each product's JSON into an array string; an empty list gives "[]".
     */
    private String convertProductsToJsonString( ArrayList<GoogleProduct> products )
    {
        final JSONArray result = new JSONArray();
        for ( final GoogleProduct product: products )
        {
            result.put( product.toJson() );
        }
        return result.toString();
    }

    /**
     * Used for every purchase, pending and history report; an empty list gives "[]".
     */
    private String convertTransactionsToJsonString( ArrayList<GoogleTransaction> transactions )
    {
        final JSONArray result = new JSONArray();
        for( final GoogleTransaction transaction: transactions )
        {
            result.put( transaction.toJson() );
        }
        return result.toString();
    }

    /**
     * Wraps a token as a JSON object under purchaseToken for not-found reports. On a JSON error
     * the stack trace is printed and the object as built so far is returned.
     */
    private String getTransactionIdAsJson(final String transactionId)
    {
        final JSONObject returnResult = new JSONObject();
        try
        {
            returnResult.put("purchaseToken",transactionId);
        }
        catch ( final JSONException e )
        {
            e.printStackTrace();
        }
        return returnResult.toString();
    }
}
