// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that can't run here:
// the client talks to PlayStoreStandIn; its callbacks come on the main looper, as Play's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;


public class BillingClient
{
    public static final class BillingResponseCode
    {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType
    {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType
    {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class InAppMessageCategoryId
    {
        public static final int TRANSACTIONAL = 2;
    }

    private final Context m_context;
    private final PurchasesUpdatedListener m_listener;
    private final Handler m_mainHandler = new Handler( Looper.getMainLooper() );
    private boolean m_ready = false;

    private BillingClient( Context a_context, PurchasesUpdatedListener a_listener )
    {
        m_context = a_context;
        m_listener = a_listener;
    }

    public static Builder newBuilder( Context a_context )
    {
        return new Builder( a_context );
    }

    public static class Builder
    {
        private final Context m_context;
        private PurchasesUpdatedListener m_listener;

        private Builder( Context a_context )
        {
            m_context = a_context;
        }

        public Builder setListener( PurchasesUpdatedListener a_listener )
        {
            m_listener = a_listener;
            return this;
        }

        public Builder enablePendingPurchases()
        {
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient( m_context, m_listener );
        }
    }

    private static BillingResult Result( int a_responseCode, String a_debugMessage )
    {
        return new BillingResult( a_responseCode, a_debugMessage );
    }

    private BillingResult Disconnected()
    {
        return Result( BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected" );
    }

    public void startConnection( BillingClientStateListener a_listener )
    {
        m_mainHandler.post( () -> {
            m_ready = true;
            a_listener.onBillingSetupFinished( Result( BillingResponseCode.OK, "" ) );
        } );
    }

    public void endConnection()
    {
        m_ready = false;
    }

    public boolean isReady()
    {
        return m_ready;
    }

    public BillingResult isFeatureSupported( String a_feature )
    {
        if ( !m_ready )
        {
            return Disconnected();
        }
        return Result( FeatureType.SUBSCRIPTIONS.equals( a_feature ) ? BillingResponseCode.OK : -2, "" );
    }

    public void queryProductDetailsAsync( QueryProductDetailsParams a_params, ProductDetailsResponseListener a_listener )
    {
        List<ProductDetails> found = new ArrayList<>();
        for ( QueryProductDetailsParams.Product product : a_params.productList )
        {
            ProductDetails details = PlayStoreStandIn.s_catalogue.get( product.productId );
            if ( details != null && details.getProductType().equals( product.productType ) )
            {
                found.add( details );
            }
        }
        BillingResult result = m_ready ? Result( BillingResponseCode.OK, "" ) : Disconnected();
        m_mainHandler.post( () -> a_listener.onProductDetailsResponse( result, m_ready ? found : new ArrayList<>() ) );
    }

    public void queryPurchasesAsync( QueryPurchasesParams a_params, PurchasesResponseListener a_listener )
    {
        List<Purchase> owned = new ArrayList<>();
        for ( Purchase purchase : PlayStoreStandIn.s_owned )
        {
            if ( PlayStoreStandIn.TypeOf( purchase ).equals( a_params.productType ) )
            {
                owned.add( purchase );
            }
        }
        BillingResult result = m_ready ? Result( BillingResponseCode.OK, "" ) : Disconnected();
        m_mainHandler.post( () -> a_listener.onQueryPurchasesResponse( result, m_ready ? owned : new ArrayList<>() ) );
    }

    public void queryPurchaseHistoryAsync( QueryPurchaseHistoryParams a_params, PurchaseHistoryResponseListener a_listener )
    {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for ( Purchase purchase : PlayStoreStandIn.s_history )
        {
            if ( PlayStoreStandIn.TypeOf( purchase ).equals( a_params.productType ) )
            {
                records.add( PlayStoreStandIn.Record( purchase ) );
            }
        }
        BillingResult result = m_ready ? Result( BillingResponseCode.OK, "" ) : Disconnected();
        m_mainHandler.post( () -> a_listener.onPurchaseHistoryResponse( result, m_ready ? records : null ) );
    }

    // the flow ends through the PurchasesUpdatedListener: with the purchase when approved, else cancelled and unpaid
    public BillingResult launchBillingFlow( Activity a_activity, BillingFlowParams a_params )
    {
        if ( !m_ready )
        {
            return Disconnected();
        }
        ProductDetails product = a_params.productDetailsParamsList.get( 0 ).productDetails;
        Purchase purchase = PlayStoreStandIn.Pay( product, m_context.getPackageName(), a_params.obfuscatedAccountId );
        m_mainHandler.post( () -> {
            if ( purchase != null )
            {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add( purchase );
                m_listener.onPurchasesUpdated( Result( BillingResponseCode.OK, "" ), purchases );
            }
            else
            {
                m_listener.onPurchasesUpdated( Result( BillingResponseCode.USER_CANCELED, "User canceled the purchase" ), null );
            }
        } );
        return Result( BillingResponseCode.OK, "" );
    }

    // an operation on a purchase the user owns: done when connected and owned, else answered with why not
    private BillingResult OnOwned( String a_purchaseToken, Consumer<Purchase> a_operation )
    {
        Purchase purchase = PlayStoreStandIn.FindOwned( a_purchaseToken );
        if ( !m_ready )
        {
            return Disconnected();
        }
        if ( purchase == null )
        {
            return Result( BillingResponseCode.ITEM_NOT_OWNED, "Item not owned" );
        }
        a_operation.accept( purchase );
        return Result( BillingResponseCode.OK, "" );
    }

    public void consumeAsync( ConsumeParams a_params, ConsumeResponseListener a_listener )
    {
        BillingResult result = OnOwned( a_params.purchaseToken, PlayStoreStandIn.s_owned::remove );
        m_mainHandler.post( () -> a_listener.onConsumeResponse( result, a_params.purchaseToken ) );
    }

    public void acknowledgePurchase( AcknowledgePurchaseParams a_params, AcknowledgePurchaseResponseListener a_listener )
    {
        BillingResult result = OnOwned( a_params.purchaseToken, PlayStoreStandIn::Acknowledge );
        m_mainHandler.post( () -> a_listener.onAcknowledgePurchaseResponse( result ) );
    }

    // no subscription of the user needs a message
    public BillingResult showInAppMessages( Activity a_activity, InAppMessageParams a_params, InAppMessageResponseListener a_listener )
    {
        if ( !m_ready )
        {
            return Disconnected();
        }
        m_mainHandler.post( () -> a_listener.onInAppMessageResponse( new InAppMessageResult( InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED ) ) );
        return Result( BillingResponseCode.OK, "" );
    }
}
