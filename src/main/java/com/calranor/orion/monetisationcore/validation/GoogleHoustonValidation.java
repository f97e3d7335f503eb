package com.calranor.orion.monetisationcore.validation;

import android.net.TrafficStats;

import com.calranor.orion.monetisationcore.MonetisationEvents;
import com.calranor.orion.monetisationcore.Utils;
import com.calranor.orion.monetisationcore.transaction.HoustonTransaction;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleHoustonValidation implements Runnable, IHoustonValidation
{
    private final String houstonGoogleReleaseUrl = "https://purchase-api.example/partners/google/";
    private final String houstonGoogleDevUrl = "https://dev.purchase-api.example/partners/google/";
    //tag for the thread's traffic stats
    private final int THREAD_ID = 4242;
    //Params data
    private final String originalJson;
    private final String signature;
    private final String price;
    private final String deviceId;
    private final String publicKey;
    //callback
    private final MonetisationEvents monetisationEvents;


    public GoogleHoustonValidation(String signature, String originalJson, String price, String deviceId, String publicKey, MonetisationEvents monetisationEvents)
    {
        this.signature = signature;
        this.originalJson = originalJson;
        this.price = price;
        this.deviceId = deviceId;
        this.publicKey = publicKey;
        this.monetisationEvents = monetisationEvents;
    }

    private String buildRequestData() throws Exception
    {
        String requestData = "action=transaction&"
                + "price=" + price + "&"
                + "publickey=" + publicKey + "&"
                + "signature=" + signature + "&"
                + "receipt=" + originalJson + "&"
                + "deviceid=" + deviceId;
        Utils.Log("[GoogleHoustonValidation] requestData: " + requestData);

        return requestData;
    }

    private HttpURLConnection createConnection() throws Exception
    {
        URL houstonVerificationUrl = new URL(getHoustonUrl());
        HttpURLConnection conn = (HttpURLConnection) houstonVerificationUrl.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);

        return conn;
    }

    private HoustonTransaction createHoustonTransaction(JSONObject jObject) throws Exception
    {
        HoustonTransaction houstonTransaction = new HoustonTransaction();

        if (jObject.has("orders"))
        {
            JSONArray orders = jObject.getJSONArray("orders");
            if (orders.length() > 0)
            {
                JSONObject order = orders.getJSONObject(0);
                if (order.has("expires_date"))
                    houstonTransaction.expiresDate = order.getString("expires_date");
                if (order.has("expired"))
                    houstonTransaction.expired = order.getString("expired").equals("yes");
                if (order.has("autoRenewing"))
                	houstonTransaction.autoRenewing = order.getBoolean("autoRenewing");
            }
        }

        if (jObject.has("renewal_data"))
        {
            JSONObject renewalData = jObject.getJSONObject("renewal_data");
            if (renewalData.has("status"))
                houstonTransaction.renewalStatus = renewalData.getString("status");
        }

        return houstonTransaction;
    }

    private String getHoustonUrl()
    {
        return Utils.isEnableDebug() ? houstonGoogleDevUrl : houstonGoogleReleaseUrl;
    }

    private JSONObject getJsonResponse(InputStream in) throws Exception
    {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
        BufferedReader buffer = new BufferedReader(new InputStreamReader(bufferedInputStream));
        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = buffer.readLine()) != null)
            sb.append(line);

        String result = sb.toString();
        Utils.Log("getJsonResponse: " + result);
        return new JSONObject(result);
    }

    @Override
    public void run()
    {
        TrafficStats.setThreadStatsTag(THREAD_ID);

        try
        {
            HttpURLConnection conn = createConnection();
            conn.connect();

            //write the POST body
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(buildRequestData());
            wr.flush();
            wr.close();

            JSONObject jObject = getJsonResponse(conn.getInputStream());
            int errorCode = jObject.getInt("code");
            String errorMessage = jObject.getString("code_str");

            HoustonTransaction houstonTransaction = createHoustonTransaction(jObject);
            houstonTransaction.houstonTransactionId = conn.getHeaderField("ubisoft-transaction-id");
            String houstonStrTransaction = houstonTransaction.toJson().toString();
            Utils.Log("[GoogleHoustonValidation] houstonTransaction: " + houstonStrTransaction
                    + " errorCode: " + errorCode + " errorMessage: " + errorMessage);
            monetisationEvents.OnValidatePurchaseListener(errorCode, errorMessage, houstonStrTransaction);
            conn.disconnect();
        }
        catch (Exception e)
        {
            Utils.LogError("[validatePurchase] Exception: " + e.getMessage());
        }
    }
}
