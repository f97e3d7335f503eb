package com.calranor.orion.monetisationcore.houston;

import android.net.TrafficStats;

import com.calranor.orion.monetisationcore.MonetisationEvents;
import com.calranor.orion.monetisationcore.Utils;
import com.calranor.orion.monetisationcore.transaction.HoustonTransaction;
import com.calranor.orion.monetisationcore.validation.IHoustonValidation;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class HoustonValidation implements Runnable, IHoustonValidation
{
    private final String houstonReleaseUrl = "https://purchase-api.example/partners/";
    private final String houstonDevUrl = "https://dev.purchase-api.example/partners/";
    //tag for the thread's traffic stats
    private final int THREAD_ID = 4242;
    //Params data
    private final String originalJson;
    private final String signature;
    private final String price;
    private final String deviceId;
    private final String publicKey;
    //the store's partner name in the URL: google, amazon
    private final String store;
    //callback
    private final MonetisationEvents monetisationEvents;


    public HoustonValidation(String signature, String originalJson, String price, String deviceId, String publicKey, MonetisationEvents monetisationEvents, String store)
    {
        this.signature = signature;
        this.originalJson = originalJson;
        this.price = price;
        this.deviceId = deviceId;
        this.publicKey = publicKey;
        this.monetisationEvents = monetisationEvents;
        this.store = store;
    }

    //form values are URL-encoded: a base64 '+' would otherwise reach the server as a space
    private static String encode(String value) throws Exception
    {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    private String buildRequestData() throws Exception
    {
        String requestData = "action=transaction&"
                + "price=" + encode(price) + "&"
                + "publickey=" + encode(publicKey) + "&"
                + "signature=" + encode(signature) + "&"
                + "receipt=" + encode(originalJson) + "&"
                + "deviceid=" + encode(deviceId);
        Utils.Log("[HoustonValidation] requestData: " + requestData);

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
        return (Utils.isEnableDebug() ? houstonDevUrl : houstonReleaseUrl) + store + "/";
    }

    private JSONObject getJsonResponse(InputStream in) throws Exception
    {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
        BufferedReader buffer = new BufferedReader(new InputStreamReader(bufferedInputStream));
        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = buffer.readLine()) != null)
            sb.append(line);

        buffer.close();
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
            Utils.Log("[HoustonValidation] houstonTransaction: " + houstonStrTransaction
                    + " errorCode: " + errorCode + " errorMessage: " + errorMessage);
            monetisationEvents.OnValidatePurchaseListener(errorCode, errorMessage, houstonStrTransaction);
            conn.disconnect();
        }
        catch (Exception e)
        {
            Utils.LogError("[validatePurchase] Exception: " + e.getMessage());
            monetisationEvents.OnValidatePurchaseListener(HoustonRequest.NO_ANSWER, String.valueOf(e.getMessage()), "");
        }
    }
}
