package com.calranor.orion.monetisationcore.transaction;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.calranor.orion.monetisationcore.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A Google Play purchase as C# receives it; C# sends back its purchaseToken to consume or acknowledge it,
// and its signature and original JSON to validate it
public class GoogleTransaction
{
    public final String purchaseToken;
    public final boolean acknowledged;
    public final int purchaseState;
    private final List<String> products;
    private final long purchaseTime;
    private final String signature;
    private final String originalJson;

    public GoogleTransaction(Purchase purchase)
    {
        purchaseToken = purchase.getPurchaseToken();
        acknowledged = purchase.isAcknowledged();
        purchaseState = purchase.getPurchaseState();
        products = purchase.getProducts();
        purchaseTime = purchase.getPurchaseTime();
        signature = purchase.getSignature();
        originalJson = purchase.getOriginalJson();
    }

    // a record of the history carries no state
    public GoogleTransaction(PurchaseHistoryRecord record)
    {
        purchaseToken = record.getPurchaseToken();
        acknowledged = false;
        purchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        products = record.getProducts();
        purchaseTime = record.getPurchaseTime();
        signature = record.getSignature();
        originalJson = record.getOriginalJson();
    }

    public JSONObject toJson()
    {
        final JSONObject json = new JSONObject();
        try
        {
            json.put("purchaseToken", purchaseToken);
            json.put("productId", products.isEmpty() ? "" : products.get(0));
            json.put("products", new JSONArray(products));
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", purchaseState);
            json.put("acknowledged", acknowledged);
            json.put("signature", signature);
            json.put("originalJson", originalJson);
        }
        catch (final JSONException e)
        {
            Utils.LogError("[GoogleTransaction] " + e.getMessage());
        }
        return json;
    }
}
