// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that can't run here: see PlayStoreStandIn.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class ProductDetails
{
    private final String m_productId;
    private final String m_productType;
    private final PricingPhase m_price;

    ProductDetails( String a_productId, String a_productType, long a_priceAmountMicros, String a_priceCurrencyCode )
    {
        m_productId = a_productId;
        m_productType = a_productType;
        m_price = new PricingPhase( a_priceAmountMicros, a_priceCurrencyCode );
    }

    public String getProductId()
    {
        return m_productId;
    }

    public String getProductType()
    {
        return m_productType;
    }

    // in-app products have a one-time offer, subscriptions a list of subscription offers
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
    {
        return m_productType.equals( BillingClient.ProductType.INAPP ) ? m_price : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails()
    {
        return m_productType.equals( BillingClient.ProductType.SUBS ) ? Collections.singletonList( new SubscriptionOfferDetails() ) : null;
    }

    @Override
    public String toString()
    {
        return "ProductDetails{productId=" + m_productId + ", type=" + m_productType + ", price=" + m_price.getFormattedPrice() + "}";
    }

    public static class OneTimePurchaseOfferDetails
    {
        private final long m_priceAmountMicros;
        private final String m_priceCurrencyCode;

        OneTimePurchaseOfferDetails( long a_priceAmountMicros, String a_priceCurrencyCode )
        {
            m_priceAmountMicros = a_priceAmountMicros;
            m_priceCurrencyCode = a_priceCurrencyCode;
        }

        public String getFormattedPrice()
        {
            NumberFormat format = NumberFormat.getCurrencyInstance( Locale.US );
            format.setCurrency( Currency.getInstance( m_priceCurrencyCode ) );
            return format.format( m_priceAmountMicros / 1000000.0 );
        }

        public long getPriceAmountMicros()
        {
            return m_priceAmountMicros;
        }

        public String getPriceCurrencyCode()
        {
            return m_priceCurrencyCode;
        }
    }

    // the stand-in prices a subscription phase like a one-time offer
    public static class PricingPhase extends OneTimePurchaseOfferDetails
    {
        PricingPhase( long a_priceAmountMicros, String a_priceCurrencyCode )
        {
            super( a_priceAmountMicros, a_priceCurrencyCode );
        }
    }

    public static class PricingPhases
    {
        private final List<PricingPhase> m_pricingPhaseList;

        PricingPhases( List<PricingPhase> a_pricingPhaseList )
        {
            m_pricingPhaseList = a_pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList()
        {
            return m_pricingPhaseList;
        }
    }

    public class SubscriptionOfferDetails
    {
        public String getOfferToken()
        {
            return "offer-" + m_productId;
        }

        public PricingPhases getPricingPhases()
        {
            return new PricingPhases( Collections.singletonList( m_price ) );
        }
    }
}
