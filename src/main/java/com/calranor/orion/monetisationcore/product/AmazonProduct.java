package com.calranor.orion.monetisationcore.product;

import com.amazon.device.iap.model.Product;
import com.calranor.orion.monetisationcore.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonProduct
{
    public final String price;
    private final Product product;

    public AmazonProduct(Product product)
    {
        this.product = product;
        price = product.getPrice();
    }

    public JSONObject toJson()
    {
        final JSONObject json = new JSONObject();
        try
        {
            json.put("productId", product.getSku());
            json.put("productType", product.getProductType().name());
            json.put("price", price);
        }
        catch (final JSONException e)
        {
            Utils.LogError("[AmazonProduct] " + e.getMessage());
        }
        return json;
    }
}
