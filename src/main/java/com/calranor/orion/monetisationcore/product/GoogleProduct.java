package com.calranor.orion.monetisationcore.product;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.calranor.orion.monetisationcore.Utils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleProduct
{
    public final ProductDetails productDetails;
    public final String price;
    public final String priceDecimal;
    public final String priceCurrencyCode;

    public GoogleProduct(ProductDetails productDetails)
    {
        this.productDetails = productDetails;

        // a subscription is priced by the first phase of its first offer
        if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS))
        {
            final ProductDetails.PricingPhase phase =
                    productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
            price = phase.getFormattedPrice();
            priceDecimal = BigDecimal.valueOf(phase.getPriceAmountMicros(), 6).stripTrailingZeros().toPlainString();
            priceCurrencyCode = phase.getPriceCurrencyCode();
        }
        else
        {
            final ProductDetails.OneTimePurchaseOfferDetails oneTimeOffer = productDetails.getOneTimePurchaseOfferDetails();
            price = oneTimeOffer.getFormattedPrice();
            priceDecimal = BigDecimal.valueOf(oneTimeOffer.getPriceAmountMicros(), 6).stripTrailingZeros().toPlainString();
            priceCurrencyCode = oneTimeOffer.getPriceCurrencyCode();
        }
    }

    public JSONObject toJson()
    {
        final JSONObject json = new JSONObject();
        try
        {
            json.put("productId", productDetails.getProductId());
            json.put("productType", productDetails.getProductType());
            json.put("price", price);
            json.put("priceDecimal", priceDecimal);
            json.put("priceCurrencyCode", priceCurrencyCode);
        }
        catch (final JSONException e)
        {
            Utils.LogError("[GoogleProduct] " + e.getMessage());
        }
        return json;
    }
}
