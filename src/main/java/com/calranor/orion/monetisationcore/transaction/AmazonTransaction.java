package com.calranor.orion.monetisationcore.transaction;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.calranor.orion.monetisationcore.Utils;

import org.json.JSONException;
import org.json.JSONObject;

// An Amazon receipt as C# receives it: the receipt id is the transaction id, under the same key as Google's token
public class AmazonTransaction
{
    private final Receipt receipt;
    private final UserData userData;

    public AmazonTransaction(Receipt receipt, UserData userData)
    {
        this.receipt = receipt;
        this.userData = userData;
    }

    public JSONObject toJson()
    {
        final JSONObject json = new JSONObject();
        try
        {
            json.put("purchaseToken", receipt.getReceiptId());
            json.put("productId", receipt.getSku());
            json.put("productType", receipt.getProductType().name());
            json.put("purchaseTime", receipt.getPurchaseDate().getTime());
            json.put("userId", userData != null ? userData.getUserId() : "");
            json.put("marketplace", userData != null ? userData.getMarketplace() : "");
        }
        catch (final JSONException e)
        {
            Utils.LogError("[AmazonTransaction] " + e.getMessage());
        }
        return json;
    }
}
