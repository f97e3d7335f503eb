package com.calranor.orion.monetisationcore.transaction;

import com.calranor.orion.monetisationcore.Utils;

import org.json.JSONException;
import org.json.JSONObject;

// What the Houston purchase server says of a validated purchase
public class HoustonTransaction
{
    public String houstonTransactionId = "";
    public String expiresDate = "";
    public boolean expired = false;
    public boolean autoRenewing = false;
    public String renewalStatus = "";

    public JSONObject toJson()
    {
        final JSONObject json = new JSONObject();
        try
        {
            json.put("houstonTransactionId", houstonTransactionId);
            json.put("expiresDate", expiresDate);
            json.put("expired", expired);
            json.put("autoRenewing", autoRenewing);
            json.put("renewalStatus", renewalStatus);
        }
        catch (final JSONException e)
        {
            Utils.LogError("[HoustonTransaction] " + e.getMessage());
        }
        return json;
    }
}
