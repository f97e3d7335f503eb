// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that can't run here: see PlayStoreStandIn.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams
{
    final List<ProductDetailsParams> productDetailsParamsList;
    final String obfuscatedAccountId;

    private BillingFlowParams( List<ProductDetailsParams> a_productDetailsParamsList, String a_obfuscatedAccountId )
    {
        productDetailsParamsList = a_productDetailsParamsList;
        obfuscatedAccountId = a_obfuscatedAccountId;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private List<ProductDetailsParams> m_productDetailsParamsList;
        private String m_obfuscatedAccountId;

        public Builder setProductDetailsParamsList( List<ProductDetailsParams> a_list )
        {
            m_productDetailsParamsList = a_list;
            return this;
        }

        public Builder setObfuscatedAccountId( String a_accountId )
        {
            m_obfuscatedAccountId = a_accountId;
            return this;
        }

        public BillingFlowParams build()
        {
            return new BillingFlowParams( m_productDetailsParamsList, m_obfuscatedAccountId );
        }
    }

    public static class ProductDetailsParams
    {
        final ProductDetails productDetails;
        final String offerToken;

        private ProductDetailsParams( ProductDetails a_productDetails, String a_offerToken )
        {
            productDetails = a_productDetails;
            offerToken = a_offerToken;
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static class Builder
        {
            private ProductDetails m_productDetails;
            private String m_offerToken;

            public Builder setProductDetails( ProductDetails a_productDetails )
            {
                m_productDetails = a_productDetails;
                return this;
            }

            public Builder setOfferToken( String a_offerToken )
            {
                m_offerToken = a_offerToken;
                return this;
            }

            public ProductDetailsParams build()
            {
                return new ProductDetailsParams( m_productDetails, m_offerToken );
            }
        }
    }
}
