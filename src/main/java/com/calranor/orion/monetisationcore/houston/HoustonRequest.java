package com.calranor.orion.monetisationcore.houston;

import android.net.TrafficStats;

import com.calranor.orion.monetisationcore.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// A call to the Houston purchase server, run on a billing service's executor. The server's answer (status code,
// status message and body) is handed to onAnswer once; NO_ANSWER and the error's message when none came.
public abstract class HoustonRequest implements Runnable
{
    private static final String houstonReleaseUrl = "https://purchase-api.example/";
    private static final String houstonDevUrl = "https://dev.purchase-api.example/";
    //tag for the thread's traffic stats
    private static final int THREAD_ID = 4242;
    protected static final int NO_ANSWER = -1;

    private final String method;
    private final String path;
    private final JSONObject body;
    private final Map<String, String> headers = new HashMap<>();

    // a GET when body is null, else a POST of the JSON body
    protected HoustonRequest(String path, JSONObject body)
    {
        this.method = body == null ? "GET" : "POST";
        this.path = path;
        this.body = body;
    }

    protected abstract void onAnswer(int code, String message, String answer);

    protected void header(String name, String value)
    {
        headers.put(name, value);
    }

    protected static String encode(String value)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void run()
    {
        TrafficStats.setThreadStatsTag(THREAD_ID);

        int code = NO_ANSWER;
        String message;
        String answer = "";
        try
        {
            HttpURLConnection conn = (HttpURLConnection) new URL((Utils.isEnableDebug() ? houstonDevUrl : houstonReleaseUrl) + path).openConnection();
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            for (Map.Entry<String, String> header : headers.entrySet())
            {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null)
            {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream())
                {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }

            code = conn.getResponseCode();
            message = conn.getResponseMessage();
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            if (in != null)
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                in.close();
                answer = bytes.toString(StandardCharsets.UTF_8);
            }
            conn.disconnect();
            Utils.Log("[HoustonRequest] " + method + " " + path + ": " + code + " " + answer);
        }
        catch (Exception e)
        {
            code = NO_ANSWER;
            message = String.valueOf(e.getMessage());
            Utils.LogError("[HoustonRequest] " + method + " " + path + " Exception: " + message);
        }
        onAnswer(code, message, answer);
    }
}
