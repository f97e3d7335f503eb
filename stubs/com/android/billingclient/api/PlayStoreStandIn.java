// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that can't run here.
// This is the store's side of it, which BillingClient talks to: a catalogue that the caller sets, the purchases the
// user owns (none at first) and their history. A purchase is answered as unpaid (the flow ends without a purchase)
// unless a test's own call to ApproveNextPurchase() approves it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreStandIn
{
    static final Map<String, ProductDetails> s_catalogue = new LinkedHashMap<>();
    static final List<Purchase> s_owned = new ArrayList<>();
    static final List<Purchase> s_history = new ArrayList<>();
    private static boolean s_approveNextPurchase = false;
    private static int s_lastOrder = 0;

    public static void AddProduct( String a_productId, String a_productType, long a_priceAmountMicros, String a_currencyCode )
    {
        s_catalogue.put( a_productId, new ProductDetails( a_productId, a_productType, a_priceAmountMicros, a_currencyCode ) );
    }

    // the next purchase flow ends paid, as if the user had paid
    public static void ApproveNextPurchase()
    {
        s_approveNextPurchase = true;
    }

    // empties the catalogue and the user's purchases
    public static void Reset()
    {
        s_catalogue.clear();
        s_owned.clear();
        s_history.clear();
        s_approveNextPurchase = false;
    }

    // the purchase that ends a flow, or null when it ends unpaid
    static Purchase Pay( ProductDetails a_product, String a_packageName, String a_accountId )
    {
        if ( !s_approveNextPurchase )
        {
            return null;
        }
        s_approveNextPurchase = false;
        s_lastOrder++;
        try
        {
            JSONObject receipt = new JSONObject()
                    .put( "orderId", "GPA.0000-" + s_lastOrder )
                    .put( "packageName", a_packageName )
                    .put( "productId", a_product.getProductId() )
                    .put( "productType", a_product.getProductType() )
                    .put( "purchaseTime", System.currentTimeMillis() )
                    .put( "purchaseState", 0 )
                    .put( "purchaseToken", "token-" + s_lastOrder + "-" + a_product.getProductId() )
                    .put( "obfuscatedAccountId", a_accountId )
                    .put( "acknowledged", false );
            Purchase purchase = new Purchase( receipt.toString(), "" );
            s_owned.add( purchase );
            s_history.add( purchase );
            return purchase;
        }
        catch ( JSONException e )
        {
            throw new IllegalStateException( e );
        }
    }

    static Purchase FindOwned( String a_purchaseToken )
    {
        for ( Purchase purchase : s_owned )
        {
            if ( purchase.getPurchaseToken().equals( a_purchaseToken ) )
            {
                return purchase;
            }
        }
        return null;
    }

    // the receipts are the stand-in's own JSON: a JSONException would be its own slip
    static void Acknowledge( Purchase a_purchase )
    {
        try
        {
            String receipt = new JSONObject( a_purchase.getOriginalJson() ).put( "acknowledged", true ).toString();
            s_owned.set( s_owned.indexOf( a_purchase ), new Purchase( receipt, a_purchase.getSignature() ) );
        }
        catch ( JSONException e )
        {
            throw new IllegalStateException( e );
        }
    }

    static String TypeOf( Purchase a_purchase )
    {
        return a_purchase.m_json.optString( "productType" );
    }

    static PurchaseHistoryRecord Record( Purchase a_purchase )
    {
        try
        {
            return new PurchaseHistoryRecord( a_purchase.getOriginalJson(), a_purchase.getSignature() );
        }
        catch ( JSONException e )
        {
            throw new IllegalStateException( e );
        }
    }
}
