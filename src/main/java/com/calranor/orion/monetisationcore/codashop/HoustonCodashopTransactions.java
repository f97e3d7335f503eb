package com.calranor.orion.monetisationcore.codashop;

import com.calranor.orion.monetisationcore.MonetisationEvents;
import com.calranor.orion.monetisationcore.houston.HoustonRequest;

// The user's Codashop orders not consumed yet; the answer goes to OnCodashopPendingTransactionsListener
public class HoustonCodashopTransactions extends HoustonRequest
{
    private final MonetisationEvents monetisationEvents;

    public HoustonCodashopTransactions(String gameKey, String userId, int gameId, MonetisationEvents monetisationEvents)
    {
        super("codashop/users/" + encode(userId) + "/transactions?gameId=" + gameId, null);
        this.monetisationEvents = monetisationEvents;
        header("game-key", gameKey);
    }

    @Override
    protected void onAnswer(int code, String message, String answer)
    {
        monetisationEvents.OnCodashopPendingTransactionsListener(code, message, answer);
    }
}
