package com.calranor.orion.monetisationcore.codashop;

import com.calranor.orion.monetisationcore.MonetisationEvents;
import com.calranor.orion.monetisationcore.houston.HoustonRequest;

import org.json.JSONObject;

// Consumes one of the user's Codashop orders; the answer goes to OnCodashopConsumeTransactionListener
public class HoustonCodashopConsume extends HoustonRequest
{
    private final MonetisationEvents monetisationEvents;

    public HoustonCodashopConsume(String gameKey, String userId, String orderId, MonetisationEvents monetisationEvents)
    {
        super("codashop/users/" + encode(userId) + "/orders/" + encode(orderId) + "/consume", new JSONObject());
        this.monetisationEvents = monetisationEvents;
        header("game-key", gameKey);
    }

    @Override
    protected void onAnswer(int code, String message, String answer)
    {
        monetisationEvents.OnCodashopConsumeTransactionListener(code, message, answer);
    }
}
