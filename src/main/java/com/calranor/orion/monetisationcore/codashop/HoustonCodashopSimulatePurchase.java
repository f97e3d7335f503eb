package com.calranor.orion.monetisationcore.codashop;

import com.calranor.orion.monetisationcore.MonetisationEvents;
import com.calranor.orion.monetisationcore.houston.HoustonRequest;

import org.json.JSONException;
import org.json.JSONObject;

// Makes a Codashop order for the user as the web store would; the answer goes to OnCodashopSimulatePurchaseListener
public class HoustonCodashopSimulatePurchase extends HoustonRequest
{
    private final MonetisationEvents monetisationEvents;

    public HoustonCodashopSimulatePurchase(String gameKey, String userId, String sku, String price, String currency, MonetisationEvents monetisationEvents)
    {
        super("codashop/users/" + encode(userId) + "/orders", order(sku, price, currency));
        this.monetisationEvents = monetisationEvents;
        header("game-key", gameKey);
    }

    private static JSONObject order(String sku, String price, String currency)
    {
        try
        {
            return new JSONObject().put("sku", sku).put("price", price).put("currency", currency);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected void onAnswer(int code, String message, String answer)
    {
        monetisationEvents.OnCodashopSimulatePurchaseListener(code, message, answer);
    }
}
