// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that can't run here: see PlayStoreStandIn.
package com.android.billingclient.api;

public class InAppMessageParams
{
    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        public Builder addInAppMessageCategoryToShow( int a_category )
        {
            return this;
        }

        public InAppMessageParams build()
        {
            return new InAppMessageParams();
        }
    }
}
