// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that can't run here: see PlayStoreStandIn.
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams
{
    final String productType;

    private QueryPurchaseHistoryParams( String a_value )
    {
        productType = a_value;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private String m_value;

        public Builder setProductType( String a_value )
        {
            m_value = a_value;
            return this;
        }

        public QueryPurchaseHistoryParams build()
        {
            return new QueryPurchaseHistoryParams( m_value );
        }
    }
}
