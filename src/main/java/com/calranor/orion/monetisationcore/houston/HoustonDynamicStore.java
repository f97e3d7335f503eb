package com.calranor.orion.monetisationcore.houston;

import com.calranor.orion.monetisationcore.MonetisationEvents;

import java.net.HttpURLConnection;
import java.util.Locale;

// The dynamic store's data for the game and platform: at initialisation (answered once through
// OnInitialisedListener, which the billing service's initialisation waits on), its packs, or its feed
public class HoustonDynamicStore extends HoustonRequest
{
    public enum RequestType
    {
        Initialisation,
        Packs,
        Feed
    }

    // the code with which both stores' initialisation reports success
    private static final int INITIALISED = 0;

    private final MonetisationEvents monetisationEvents;
    private final RequestType requestType;

    public HoustonDynamicStore(int gameId, String platform, String lang, MonetisationEvents monetisationEvents, RequestType requestType)
    {
        super("games/" + gameId + "/dynamic-store/" + encode(platform) + "/" + requestType.name().toLowerCase(Locale.ROOT) + "?lang=" + encode(lang), null);
        this.monetisationEvents = monetisationEvents;
        this.requestType = requestType;
    }

    @Override
    protected void onAnswer(int code, String message, String answer)
    {
        switch (requestType)
        {
            case Initialisation:
                monetisationEvents.OnInitialisedListener(code == HttpURLConnection.HTTP_OK ? INITIALISED : code, message, answer);
                break;
            case Packs:
                monetisationEvents.OnProductsDynamicStoreListener(code, message, answer);
                break;
            case Feed:
                monetisationEvents.OnFeedDynamicStoreListener(code, message, answer);
                break;
        }
    }
}
