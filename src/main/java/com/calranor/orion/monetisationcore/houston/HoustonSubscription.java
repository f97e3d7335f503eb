package com.calranor.orion.monetisationcore.houston;

import com.calranor.orion.monetisationcore.MonetisationEvents;

// The user's active subscriptions in the store; the answer goes to OnActiveSubscriptionsListener
public class HoustonSubscription extends HoustonRequest
{
    private final MonetisationEvents monetisationEvents;

    public HoustonSubscription(String user, int gameId, String store, MonetisationEvents monetisationEvents)
    {
        super("games/" + gameId + "/subscriptions/" + encode(store) + "/" + encode(user), null);
        this.monetisationEvents = monetisationEvents;
    }

    @Override
    protected void onAnswer(int code, String message, String answer)
    {
        monetisationEvents.OnActiveSubscriptionsListener(code, message, answer);
    }
}
