// Stand-in for Amazon In-App Purchasing (com.amazon.device.iap), a billing service that can't run here.
// The Appstore behind it: a catalogue that the caller sets (AddProduct), one user, the receipts of what was bought
// (consumables until their fulfilment is notified). A purchase is answered as unpaid (FAILED) unless a test's own
// call to ApproveNextPurchase() approves it. Responses come on the main looper.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurchasingService
{
    public static final boolean IS_SANDBOX_MODE = true;

    private static final UserData s_user = new UserData( "amzn-user", "US" );
    private static final Map<String, Product> s_catalogue = new LinkedHashMap<>();
    private static final List<Receipt> s_receipts = new ArrayList<>();
    private static boolean s_approveNextPurchase = false;
    private static int s_lastReceipt = 0;
    private static PurchasingListener s_listener;
    private static final Handler s_mainHandler = new Handler( Looper.getMainLooper() );

    public static void AddProduct( String a_sku, ProductType a_productType, String a_price )
    {
        s_catalogue.put( a_sku, new Product( a_sku, a_productType, a_price ) );
    }

    public static void ApproveNextPurchase()
    {
        s_approveNextPurchase = true;
    }

    public static void Reset()
    {
        s_catalogue.clear();
        s_receipts.clear();
        s_approveNextPurchase = false;
    }

    public static void registerListener( Context a_context, PurchasingListener a_listener )
    {
        s_listener = a_listener;
    }

    public static void getUserData()
    {
        s_mainHandler.post( () -> s_listener.onUserDataResponse( new UserDataResponse( UserDataResponse.RequestStatus.SUCCESSFUL, s_user ) ) );
    }

    public static void getProductData( Set<String> a_skus )
    {
        Map<String, Product> found = new LinkedHashMap<>();
        for ( String sku : a_skus )
        {
            if ( s_catalogue.containsKey( sku ) )
            {
                found.put( sku, s_catalogue.get( sku ) );
            }
        }
        s_mainHandler.post( () -> s_listener.onProductDataResponse( new ProductDataResponse( ProductDataResponse.RequestStatus.SUCCESSFUL, found ) ) );
    }

    // the receipts of what the user holds: entitlements, subscriptions and unfulfilled consumables
    public static void getPurchaseUpdates( boolean a_reset )
    {
        List<Receipt> receipts = new ArrayList<>( s_receipts );
        s_mainHandler.post( () -> s_listener.onPurchaseUpdatesResponse( new PurchaseUpdatesResponse( PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, s_user ) ) );
    }

    public static void purchase( String a_sku )
    {
        Product product = s_catalogue.get( a_sku );
        PurchaseResponse response;
        if ( product == null )
        {
            response = new PurchaseResponse( PurchaseResponse.RequestStatus.INVALID_SKU, null, s_user );
        }
        else if ( !s_approveNextPurchase )
        {
            response = new PurchaseResponse( PurchaseResponse.RequestStatus.FAILED, null, s_user );
        }
        else
        {
            s_approveNextPurchase = false;
            s_lastReceipt++;
            Receipt receipt = new Receipt( "receipt-" + s_lastReceipt + "-" + a_sku, a_sku, product.getProductType(), new Date() );
            s_receipts.add( receipt );
            response = new PurchaseResponse( PurchaseResponse.RequestStatus.SUCCESSFUL, receipt, s_user );
        }
        s_mainHandler.post( () -> s_listener.onPurchaseResponse( response ) );
    }

    // a fulfilled consumable is used up
    public static void notifyFulfillment( String a_receiptId, FulfillmentResult a_result )
    {
        if ( a_result == FulfillmentResult.FULFILLED )
        {
            s_receipts.removeIf( receipt -> receipt.getReceiptId().equals( a_receiptId ) && receipt.getProductType() == ProductType.CONSUMABLE );
        }
    }
}
