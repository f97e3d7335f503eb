// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that can't run here: see PlayStoreStandIn.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams
{
    final String purchaseToken;

    private AcknowledgePurchaseParams( String a_value )
    {
        purchaseToken = a_value;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private String m_value;

        public Builder setPurchaseToken( String a_value )
        {
            m_value = a_value;
            return this;
        }

        public AcknowledgePurchaseParams build()
        {
            return new AcknowledgePurchaseParams( m_value );
        }
    }
}
