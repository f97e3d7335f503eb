// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that can't run here: see PlayStoreStandIn.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams
{
    final List<Product> productList;

    private QueryProductDetailsParams( List<Product> a_productList )
    {
        productList = a_productList;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private List<Product> m_productList;

        public Builder setProductList( List<Product> a_productList )
        {
            m_productList = a_productList;
            return this;
        }

        public QueryProductDetailsParams build()
        {
            return new QueryProductDetailsParams( m_productList );
        }
    }

    public static class Product
    {
        final String productId;
        final String productType;

        private Product( String a_productId, String a_productType )
        {
            productId = a_productId;
            productType = a_productType;
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static class Builder
        {
            private String m_productId;
            private String m_productType;

            public Builder setProductId( String a_productId )
            {
                m_productId = a_productId;
                return this;
            }

            public Builder setProductType( String a_productType )
            {
                m_productType = a_productType;
                return this;
            }

            public Product build()
            {
                return new Product( m_productId, m_productType );
            }
        }
    }
}
