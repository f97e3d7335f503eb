package com.calranor.orion.monetisationcore.houston;

import com.calranor.orion.monetisationcore.MonetisationEvents;
import com.calranor.orion.monetisationcore.validation.IHoustonValidation;

import org.json.JSONException;
import org.json.JSONObject;

// Validates a receipt with the game's Houston validation; the answer goes to OnValidatePurchaseV2Listener
public class HoustonValidationV2 extends HoustonRequest implements IHoustonValidation
{
    private final MonetisationEvents monetisationEvents;

    public HoustonValidationV2(int gameId, String user, String receipt, String publicKey, String signature, String priceDecimal,
                               String currencyCode, String forwardedFor, String metadata, MonetisationEvents monetisationEvents)
    {
        super("v2/games/" + gameId + "/validation", requestData(user, receipt, publicKey, signature, priceDecimal, currencyCode, metadata));
        this.monetisationEvents = monetisationEvents;
        if (forwardedFor != null && !forwardedFor.isEmpty())
        {
            header("X-Forwarded-For", forwardedFor);
        }
    }

    private static JSONObject requestData(String user, String receipt, String publicKey, String signature, String priceDecimal,
                                          String currencyCode, String metadata)
    {
        try
        {
            return new JSONObject()
                    .put("user", user)
                    .put("receipt", receipt)
                    .put("publicKey", publicKey)
                    .put("signature", signature)
                    .put("price", priceDecimal)
                    .put("currency", currencyCode)
                    .put("metadata", metadata);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected void onAnswer(int code, String message, String answer)
    {
        monetisationEvents.OnValidatePurchaseV2Listener(code, message, answer);
    }
}
