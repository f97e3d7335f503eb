package org.lorvanix.StoreLib.Store.StoreGoogle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.StoreLib.Store.CyStore;
import org.lorvanix.StoreLib.Store.StoreCommon.CyIABInventory;
import org.lorvanix.StoreLib.Store.StoreCommon.CyIABPurchase;
import org.lorvanix.StoreLib.Store.StoreCommon.CyIABSkuDetails;

// Drives Google Play Billing for CyGoogleObserver. Each listener is called once per request, on the main thread.
// A purchase that the billing flow returns is handed to the native layer (CyStore.onAddPendingTransaction), which
// hands it back through OnFinishForConsuming to end the purchase flow.

public class CyIABHelper
{
    public interface CyOnIABSetupFinishedListener
    {
        void onIABSetupFinished(CyIABResult result);
    }

    public interface CyOnIABQueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(CyIABResult result, CyIABInventory inventory);
    }

    public interface CyOnIABPurchaseFinishedListener
    {
        void onIABPurchaseFinished(CyIABResult result, CyIABPurchase purchase);
    }

    public interface CyOnIABConsumeFinishedListener
    {
        void onConsumeFinished(CyIABPurchase purchase, CyIABResult result);
    }

    private static final String TAG = "CyIABHelper";

    public boolean mSetupDone = false;

    private final Context m_context;
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    private boolean m_bDebugLog = false;
    private BillingClient m_billingClient;
    private final Map<String, ProductDetails> m_productDetails = new HashMap<String, ProductDetails>();
    // purchases handed to the native layer, by purchase token, until it hands them back
    private final Map<String, CyIABPurchase> m_pendingPurchases = new HashMap<String, CyIABPurchase>();
    private CyOnIABPurchaseFinishedListener m_purchaseListener;

    public CyIABHelper(Context a_context, String a_strBase64PublicKey)
    {
        m_context = a_context;
        LogDebug("IAB helper created with public key: " + a_strBase64PublicKey);
    }

    public void enableDebugLogging(boolean a_bEnable)
    {
        m_bDebugLog = a_bEnable;
    }

    private void LogDebug(String a_strMessage)
    {
        if (m_bDebugLog)
        {
            CyDebug.d(TAG, a_strMessage);
        }
    }

    private static CyIABResult Result(BillingResult a_result)
    {
        return new CyIABResult(a_result.getResponseCode(), a_result.getDebugMessage());
    }

    public void startSetup(final CyOnIABSetupFinishedListener a_listener)
    {
        m_billingClient = BillingClient.newBuilder(m_context).setListener(m_purchasesUpdatedListener).enablePendingPurchases().build();
        m_billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult a_result)
            {
                LogDebug("Billing setup finished: " + a_result.getResponseCode());
                mSetupDone = (a_result.getResponseCode() == BillingClient.BillingResponseCode.OK);
                a_listener.onIABSetupFinished(Result(a_result));
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                LogDebug("Billing service disconnected");
                mSetupDone = false;
            }
        });
    }

    // the purchases the user owns and, when asked, the details of the given products
    public void queryInventoryAsync(final boolean a_bQuerySkuDetails, final List<String> a_skus, final CyOnIABQueryInventoryFinishedListener a_listener)
    {
        final CyIABInventory inventory = new CyIABInventory();
        QueryPurchasesParams purchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        m_billingClient.queryPurchasesAsync(purchasesParams, new PurchasesResponseListener()
        {
            @Override
            public void onQueryPurchasesResponse(BillingResult a_result, List<Purchase> a_purchases)
            {
                if (a_result.getResponseCode() != BillingClient.BillingResponseCode.OK)
                {
                    a_listener.onQueryInventoryFinished(Result(a_result), null);
                    return;
                }
                for (Purchase purchase : a_purchases)
                {
                    CyIABPurchase owned = ToIABPurchase(purchase);
                    if (owned != null)
                    {
                        inventory.addPurchase(owned);
                    }
                }
                if (!a_bQuerySkuDetails || a_skus == null || a_skus.isEmpty())
                {
                    a_listener.onQueryInventoryFinished(Result(a_result), inventory);
                    return;
                }
                QuerySkuDetails(a_skus, inventory, a_listener);
            }
        });
    }

    private void QuerySkuDetails(List<String> a_skus, final CyIABInventory a_inventory, final CyOnIABQueryInventoryFinishedListener a_listener)
    {
        List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
        for (String sku : a_skus)
        {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
        }
        m_billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), new ProductDetailsResponseListener()
        {
            @Override
            public void onProductDetailsResponse(BillingResult a_result, List<ProductDetails> a_detailsList)
            {
                for (ProductDetails details : a_detailsList)
                {
                    String sku = details.getProductId();
                    ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                    m_productDetails.put(sku, details);
                    a_inventory.mSkuMap.put(sku, new CyIABSkuDetails(sku, offer.getFormattedPrice(), offer.getPriceCurrencyCode(),
                            offer.getPriceAmountMicros(), CyStore.isProductConsumable(sku)));
                }
                a_listener.onQueryInventoryFinished(Result(a_result), a_inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity a_activity, String a_strSku, int a_iRequestCode, final CyOnIABPurchaseFinishedListener a_listener)
    {
        ProductDetails details = m_productDetails.get(a_strSku);
        if (details == null)
        {
            FinishPurchase(a_listener, new CyIABResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "No details for product " + a_strSku), null);
            return;
        }

        BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build();
        m_purchaseListener = a_listener;
        BillingResult result = m_billingClient.launchBillingFlow(a_activity,
                BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(productParams)).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
            m_purchaseListener = null;
            FinishPurchase(a_listener, Result(result), null);
        }
    }

    // the native layer hands back a purchase it was given, by its purchase token, to end its purchase flow
    public void OnFinishForConsuming(String a_strPurchaseToken, CyOnIABPurchaseFinishedListener a_listener)
    {
        CyIABPurchase purchase = m_pendingPurchases.remove(a_strPurchaseToken);
        if (purchase == null)
        {
            FinishPurchase(a_listener, new CyIABResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "No pending purchase for token " + a_strPurchaseToken), null);
        }
        else
        {
            FinishPurchase(a_listener, new CyIABResult(BillingClient.BillingResponseCode.OK, ""), purchase);
        }
    }

    private void FinishPurchase(final CyOnIABPurchaseFinishedListener a_listener, final CyIABResult a_result, final CyIABPurchase a_purchase)
    {
        m_mainHandler.post(new Runnable()
        {
            public void run()
            {
                a_listener.onIABPurchaseFinished(a_result, a_purchase);
            }
        });
    }

    // Google Play Billing answers purchases through its listener, not through activity results
    public boolean handleActivityResult(int a_iRequestCode, int a_iResultCode, Intent a_data)
    {
        return false;
    }

    public void consumeAsync(final CyIABPurchase a_purchase, final CyOnIABConsumeFinishedListener a_listener)
    {
        m_billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(a_purchase.getToken()).build(), new ConsumeResponseListener()
        {
            @Override
            public void onConsumeResponse(BillingResult a_result, String a_strPurchaseToken)
            {
                a_listener.onConsumeFinished(a_purchase, Result(a_result));
            }
        });
    }

    public void dispose()
    {
        if (m_billingClient != null)
        {
            m_billingClient.endConnection();
        }
        m_billingClient = null;
        mSetupDone = false;
    }

    private CyIABPurchase ToIABPurchase(Purchase a_purchase)
    {
        try
        {
            return new CyIABPurchase(a_purchase.getOriginalJson(), a_purchase.getSignature());
        }
        catch (JSONException e)
        {
            CyDebug.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    private final PurchasesUpdatedListener m_purchasesUpdatedListener = new PurchasesUpdatedListener()
    {
        @Override
        public void onPurchasesUpdated(BillingResult a_result, List<Purchase> a_purchases)
        {
            CyOnIABPurchaseFinishedListener listener = m_purchaseListener;
            m_purchaseListener = null;
            if (a_result.getResponseCode() != BillingClient.BillingResponseCode.OK || a_purchases == null)
            {
                if (listener != null)
                {
                    listener.onIABPurchaseFinished(Result(a_result), null);
                }
                return;
            }
            for (Purchase purchase : a_purchases)
            {
                CyIABPurchase pending = ToIABPurchase(purchase);
                if (pending != null)
                {
                    m_pendingPurchases.put(pending.getToken(), pending);
                    CyStore.onAddPendingTransaction(pending.getToken(), pending.getSku(), pending.getOriginalJson(), pending.getSignature());
                }
            }
        }
    };
}
