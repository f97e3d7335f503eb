/*
 * Runs one HTTP request on whatever thread executes it and hands the outcome to a
 * NetworkRequestEvents listener. The constructor captures target, method, headers, timeout in
 * seconds and optional body; run opens an HttpURLConnection, applies default then caller headers,
 * writes the body for POST, reads the response or error body, flattens the response headers, and
 * calls OnResponseReceived once with callback and state passed through unchanged. Failures go
 * through that same call with the exception text as the body.
 */
package com.calranor.orion.privacycore.network;

import com.calranor.orion.privacycore.logger.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NetworkRequestExecutor implements Runnable
{
    /**
     * May be null, in which case the result is only logged.
     */
    private final NetworkRequestEvents events;
    /**
     * callback and state are opaque values handed back to the listener untouched so it can match
     * the response to its request.
     */
    private final long callback;
    private final long state;
    private final String uri;
    private final String method;
    /**
     * Flat array of alternating header names and values.
     */
    private final String[] requestHeaders;
    private final int timeout;
    private final String payload;

    public NetworkRequestExecutor(NetworkRequestEvents events, long callback, long state, String uri, String method, String[] requestHeaders, int timeout, String payload)
    {
        this.events = events;
        this.callback = callback;
        this.state = state;
        this.uri = uri;
        // Uppercasing lets run match "post" as POST and gives setRequestMethod the uppercase name
        // it requires.
        this.method = method.toUpperCase(Locale.ROOT);
        this.requestHeaders = requestHeaders;
        this.timeout = timeout;
        this.payload = payload;
    }

    @Override
    public void run()
    {
        // -2 reaches the listener if an exception occurs before the status code is read; after
        // that the real code is kept.
        int responseCode = -2;
        try
        {
            // timeout arrives in seconds; HttpURLConnection takes milliseconds and treats zero as
            // no timeout.
            int timeout = this.timeout * 1000;
            URL url = new URL(uri);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Accept-Charset", "UTF-8");

            // A null array throws here and is reported through the catch; a trailing name without
            // a value is skipped. Caller headers come after the defaults, so the same name
            // replaces a default.
            for (int idx = 0; idx < requestHeaders.length-1; idx += 2)
            {
                Logger.logVerbose("Write Header [" + requestHeaders[idx] + "] = " + requestHeaders[idx+1]);
                connection.setRequestProperty(requestHeaders[idx], requestHeaders[idx + 1]);
            }

            if (method.equals("POST"))
            {
                if (payload != null)
                {
                    connection.setDoOutput(true);
                    // getOutputStream opens the connection itself, so the later connect call then
                    // does nothing.
                    OutputStream os = connection.getOutputStream();
                    byte[] input = payload.getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                    os.close();
                }
            }

            connection.connect();

            // getResponseCode sends the request if needed and blocks until the status line arrives
            // or the read timeout expires.
            responseCode = connection.getResponseCode();

            Logger.logVerbose("Response Code: " + responseCode);

            InputStream inputStream;
            // Codes of 400 and above expose their body only through getErrorStream, which can
            // return null, leaving the body empty.
            if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST)
            {
                // create an InputStream from the successful connection
                inputStream = connection.getInputStream();
            }
            else
            {
                // create an InputStream from the failed connection
                inputStream = connection.getErrorStream();
            }

            // read the input stream into a String
            final StringBuilder outputBuilder = new StringBuilder();
            if (inputStream != null)
            {
                final char[] buffer = new char[1024];
                // Characters are decoded with the platform default charset.
                final Reader reader = new BufferedReader(new InputStreamReader(inputStream));

                int read;
                // read returns -1 at end of stream, which ends the loop.
                while ((read = reader.read(buffer, 0, buffer.length)) > 0) {
                    outputBuilder.append(buffer, 0, read);
                }
            }

            // extract headers from connection
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            List<String> headersList = new ArrayList<>();
            // Each header takes two slots, its name then only its first value; the status line has
            // a null key and becomes an empty name.
            for (Map.Entry<String, List<String>> entry : headerFields.entrySet())
            {
                List<String> headerValues = entry.getValue();
                String firstValue = headerValues == null ? "" : headerValues.get(0);

                String key = entry.getKey();
                headersList.add(key == null ? "" : key);

                headersList.add(firstValue == null ? "" : firstValue);

                Logger.logVerbose("Read Header [" + key + "] = " + firstValue);
            }
            String[] responseHeaders = new String[headersList.size()];
            headersList.toArray(responseHeaders);

            connection.disconnect();

            // Any code but 200, other 2xx codes included, is logged as an error; the listener gets
            // the body either way.
            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                Logger.logError("Response Code: " + responseCode + ", Response Error: " + outputBuilder);
            }
            else
            {
                Logger.logVerbose("Response Payload: " + outputBuilder);
            }

            if (events != null)
                events.OnResponseReceived(callback, state, responseCode, outputBuilder.toString(), responseHeaders);
        }
        catch (Exception ex)
        {
            // responseCode may already hold a real status if the failure came while reading the
            // body, and the headers array is empty.
            Logger.logError(ex.toString());

            if (events != null)
                events.OnResponseReceived(callback, state, responseCode, ex.toString(), new String[]{});
        }
    }
}
