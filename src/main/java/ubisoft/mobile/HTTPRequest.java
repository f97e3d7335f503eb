/*
 * Builds and runs one HTTP request on a background thread using HttpURLConnection, reporting an
 * HTTPResult and an HTTPResponse. Callers set the URL, method, timeout, headers, parameters, files
 * or a raw body through setters, then call start(), which runs _threadFn on a new thread.
 * _threadFn encodes parameters into the query string, a form body or a multipart body. It then
 * calls the _native_ helpers in order: open the connection, set timeout, headers and method, write
 * the body, and finally connect and read the answer in _native_start. Each outcome is passed to
 * _setResult, which stores the result and, when a callback is set, hands result and response to it
 * before clearing the request's fields.
 */
package ubisoft.mobile;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HTTPRequest
{
    /**
     * Target address; for GET and HEAD with parameters, _threadFn appends the encoded query string
     * to this field in place.
     */
    String url = null;
    HTTPMethod method;
    /**
     * Connect and read timeout in milliseconds once setTimeOut has run; every constructor calls
     * it, so this initial 30 is always replaced (30 seconds becomes 30000).
     */
    int timeout = 30;
    Hashtable<String, String> header = null;
    Hashtable<String, String> parameter = null;
    /**
     * Form field name mapped to a two-element array: the filename written into the part header,
     * then the local path whose bytes are copied into the body.
     */
    Hashtable<String, String[]> file = null;
    String body = null;
    HTTPCallback callback = null;
    /**
     * PENDING while the thread runs; set by _setResult and read by callers that poll instead of
     * passing a callback.
     */
    public HTTPResult result;
    public HTTPResponse response;
    HttpURLConnection urlConnection;

    /**
     * Defaults to a GET with a 30 second timeout; without setURL, _native_init fails and the
     * request ends with UNKNOW_ERROR.
     */
    public HTTPRequest()
    {
        setMethod(HTTPMethod.GET);
        setTimeOut(30);
    }

    public HTTPRequest(String url_)
    {
        setURL(url_);
        setMethod(HTTPMethod.GET);
        setTimeOut(30);
    }

    public HTTPRequest(String url_, int timeOut)
    {
        setURL(url_);
        setMethod(HTTPMethod.GET);
        setTimeOut(timeOut);
    }

    public HTTPRequest(String url_, int timeOut, HTTPCallback callback)
    {
        setURL(url_);
        setMethod(HTTPMethod.GET);
        setTimeOut(timeOut);

        setCallback(callback);
    }

    public HTTPRequest(String url_, HTTPCallback callback)
    {
        setURL(url_);
        setMethod(HTTPMethod.GET);
        setTimeOut(30);

        setCallback(callback);
    }

    public HTTPRequest(HTTPCallback callback)
    {
        setMethod(HTTPMethod.GET);
        setTimeOut(30);

        setCallback(callback);
    }

    /**
     * Drops every reference and empties the tables; _setResult also calls it directly right after
     * the callback, so a request whose callback has fired has lost its URL, headers and
     * parameters.
     */
    @Override
    protected void finalize()
    {
        url = null;
        method = null;

        if (header != null)
            header.clear();
        header = null;

        if (parameter != null)
            parameter.clear();
        parameter = null;

        if (file != null)
            file.clear();
        file = null;

        body = null;
        callback = null;
        urlConnection = null;

        result = null;
        response = null;

        try
        {
            super.finalize();
        }
        catch (Throwable e)
        {
        }
    }

    public void setCallback(HTTPCallback callback_)
    {
        callback = callback_;
    }

    public void setURL(String url_)
    {
        url = url_;
    }

    public void setMethod(HTTPMethod method_)
    {
        method = method_;
    }

    /**
     * Takes seconds and stores milliseconds, the unit URLConnection timeouts use; for example 15
     * becomes 15000.
     */
    public void setTimeOut(int timeOut)
    {
        timeout = timeOut * 1000;
    }

    /**
     * The table is created on first use; a repeated name replaces the earlier value, and Hashtable
     * throws NullPointerException on a null name or value, which also holds for addParameter and
     * addFile.
     */
    public void addHeader(String header_, String value)
    {
        if (header == null)
        {
            header = new Hashtable<String, String>();
        }

        header.put(header_, value);
    }

    public void addParameter(String key, String value)
    {
        if (parameter == null)
            parameter = new Hashtable<String, String>();

        parameter.put(key, value);
    }

    public void setBody(String body_)
    {
        body = body_;
    }

    /**
     * Any added file makes _threadFn switch the method to MULTIPART_POST; the file at filePath is
     * only read when the body is built on the network thread.
     */
    public void addFile(String name, String fileName_, String filePath)
    {
        if (file == null)
            file = new Hashtable<String, String[]>();

        file.put(name, new String[]{fileName_, filePath});
    }

    /**
     * result is set to PENDING before the thread starts, so a caller checking it right after
     * start() never sees the previous value; the returned thread can be joined to wait for
     * completion.
     */
    public Thread start()
    {
        result = HTTPResult.PENDING;

        Thread networkThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                _threadFn();
            }
        });

        networkThread.start();
        return networkThread;
    }

    /**
     * Runs on the network thread. With a callback, the callback receives result and response and
     * then finalize() nulls every field, so the callback must take what it needs from its
     * arguments; without a callback, both fields stay set for polling.
     */
    private void _setResult(HTTPResult res)
    {

        result = res;

        if (callback != null) {
            callback.callback(result, response);
            finalize();
        }
    }

    /**
     * Each path through this method ends in one _setResult call, either on an early failure that
     * returns or from _native_start once the request has been sent.
     */
    private void _threadFn()
    {
        // init multipart posting if needed
        if (file != null && method != HTTPMethod.MULTIPART_POST)
            method = HTTPMethod.MULTIPART_POST;

        // body data
        String bbody = null;
        // Byte count passed to setFixedLengthStreamingMode and, for multipart, sent as
        // Content-Length.
        long bodySize = 0;
        // Path of the temporary multipart body; stays null outside the multipart branch, which is
        // how the file upload path below is chosen.
        String bodyFileName = null;

        // build map for GET and HEAD methods
        if ((method == HTTPMethod.GET || method == HTTPMethod.HEAD) && parameter != null)
        {
            try {

                StringBuilder b = new StringBuilder();

                // convert parameter to string and append to url
                int idx = 0;
                Enumeration<String> keys = parameter.keys();

                while (keys.hasMoreElements())
                {
                    // Hashtable enumeration order is unspecified, so the order of parameters in
                    // the query is too; only the first gets the question mark.
                    b.append((idx == 0) ? "?" : "&");
                    idx++;

                    String key = keys.nextElement();
                    b.append(URLEncoder.encode(key, "UTF-8"));
                    b.append("=");
                    String val = parameter.get(key);
                    b.append(URLEncoder.encode(val, "UTF-8"));
                }

                url += b.toString();

            } catch (Exception e) {
                _setResult(HTTPResult.UNKNOW_ERROR);
                return;
            }
        }

        // init networking
        HttpURLConnection urlConnection = _native_init();

        if (urlConnection == null)
        {
            _setResult(HTTPResult.UNKNOW_ERROR);
        }

        // set timeout
        else if (_native_setTimeOut(urlConnection, timeout) == false)
        {
            _setResult(HTTPResult.UNKNOW_ERROR);
        }

        else
        {
            // Records whether the caller gave a User-Agent so the default is only added when none
            // was set; the name match is case-sensitive.
            boolean UA = false;

            // set header
            if (header != null)
            {
                Enumeration<String> keys = header.keys();

                while (keys.hasMoreElements())
                {
                    String key = keys.nextElement();

                    if (key.equals("User-Agent"))
                        UA = true;

                    String val = header.get(key);

                    if (_native_setHeader(urlConnection, key, val) == false)
                    {
                        _setResult(HTTPResult.UNKNOW_ERROR);
                        return;
                    }
                }
            }

            // default user agent if none was given
            if (UA == false && _native_setHeader(urlConnection, "User-Agent", UbimobileToolkit.ubisoftUserAgent()) == false)
            {
                _setResult(HTTPResult.UNKNOW_ERROR);
            }

            // processing...
            else
            {
                // Only GET, POST, MULTIPART_POST and HEAD map to a verb; a method outside these
                // four leaves res false and ends with UNKNOW_ERROR.
                boolean res = false;

                // set method
                if (method == HTTPMethod.GET)
                {
                    res = _native_setMethod(urlConnection, "GET");
                }
                else if (method == HTTPMethod.POST || method == HTTPMethod.MULTIPART_POST)
                {
                    res = _native_setMethod(urlConnection, "POST");
                }
                else if (method == HTTPMethod.HEAD)
                {
                    res = _native_setMethod(urlConnection, "HEAD");
                }

                if (res == false)
                {
                    _setResult(HTTPResult.UNKNOW_ERROR);
                }

                // set body if needed (POST)
                else
                {
                    // set body for POST
                    if (method == HTTPMethod.POST)
                    {

                        if (parameter != null)
                        {
                            try {

                                StringBuilder b = new StringBuilder();

                                int idx = 0;
                                Enumeration<String> keys = parameter.keys();

                                while (keys.hasMoreElements())
                                {
                                    if (idx > 0)
                                        b.append("&");

                                    idx++;

                                    String key = keys.nextElement();
                                    b.append(URLEncoder.encode(key, "UTF-8"));
                                    b.append("=");
                                    String val = parameter.get(key);
                                    b.append(URLEncoder.encode(val, "UTF-8"));
                                }

                                bbody = b.toString();
                                // URL-encoded output is plain ASCII, so the character count equals
                                // the number of bytes later written as UTF-8.
                                bodySize = bbody.length();

                            } catch (Exception e) {
                                _setResult(HTTPResult.UNKNOW_ERROR);
                                return;
                            }
                        }
                    }

                    // build body for multipart POST
                    else if (method == HTTPMethod.MULTIPART_POST)
                    {
                        try {

                            // init boundary
                            String boundary = "AaB03x";

                            // 1. build body
                            bodyFileName = UbimobileToolkit.getTempDirectory() + "/" + Math.random();
                            // The multipart body is written to a temporary file named from a
                            // random double; it is copied to the connection later and deleted
                            // after that copy.
                            FileOutputStream bodyFile = new FileOutputStream(bodyFileName);

                            // 2. set content type with boundary
                            if (_native_setHeader(urlConnection, "Content-type", "multipart/form-data; boundary=\"" + boundary + "\"") == false)
                            {
                                _setResult(HTTPResult.UNKNOW_ERROR);
                                return;
                            }

                            // 3. update body with parameters
                            if (parameter != null)
                            {
                                Enumeration<String> keys = parameter.keys();

                                while (keys.hasMoreElements())
                                {
                                    String key = keys.nextElement();
                                    String val = parameter.get(key);

                                    // Each parameter becomes one part: a boundary line, a
                                    // content-disposition header naming the field, a blank line,
                                    // the value, then CRLF; strings use the platform default
                                    // charset through getBytes().
                                    bodyFile.write(("--" + boundary + "\r\n").getBytes());
                                    bodyFile.write(("content-disposition: form-data; name=\"").getBytes());
                                    bodyFile.write(key.getBytes());
                                    bodyFile.write(("\"\r\n\r\n").getBytes());
                                    bodyFile.write(val.getBytes());
                                    bodyFile.write(("\r\n").getBytes());
                                }
                            }

                            // 4. update body with files
                            if (file != null)
                            {
                                Enumeration<String> keys = file.keys();

                                while (keys.hasMoreElements())
                                {
                                    String key = keys.nextElement();
                                    String[] val = file.get(key);

                                    // File parts add the filename plus octet-stream and binary
                                    // headers, then the file's bytes copied one read() at a time
                                    // while available() reports more.
                                    bodyFile.write(("--" + boundary + "\r\n").getBytes());
                                    bodyFile.write(("content-disposition: form-data; name=\"").getBytes());
                                    bodyFile.write(key.getBytes());
                                    bodyFile.write(("\"; filename=\"").getBytes());
                                    bodyFile.write(val[0].getBytes());
                                    bodyFile.write(("\"\r\n").getBytes());
                                    bodyFile.write(("Content-Type: application/octet-stream\r\n").getBytes());
                                    bodyFile.write(("Content-Transfer-Encoding: binary\r\n\r\n").getBytes());
                                    FileInputStream in = new FileInputStream(val[1]);

                                    while(in.available() > 0)
                                        bodyFile.write(in.read());

                                    in.close();
                                    bodyFile.write(("\r\n").getBytes());
                                }
                            }

                            // 5. terminate multipart body
                            bodyFile.write(("--" + boundary + "--\r\n").getBytes());
                            // The closing boundary ends with an extra double dash; the stream is
                            // closed before the size is read back from disk.
                            bodyFile.close();

                            // 6. read file size
                            File bFile = new File(bodyFileName);
                            // Measuring the written file gives the exact length that
                            // Content-Length and the fixed-length streaming mode must match.
                            bodySize = bFile.length();

                        } catch (Exception e) {
                            _setResult(HTTPResult.UNKNOW_ERROR);
                            return;
                        }
                    }

                    // set raw body if needed
                    if (body != null)
                    {
                        // A raw body takes precedence over any form or multipart body built above,
                        // because the in-memory branch below is tested first; its size is counted
                        // in UTF-8 bytes since _native_setBody writes UTF-8.
                        bbody = body;
                        bodySize = body.getBytes(StandardCharsets.UTF_8).length;
                    }

                    // POST body from memory ?
                    if (bbody != null)
                    {
                        HTTPResult hres = _native_setBody(urlConnection, bbody, bodySize);

                        if (hres != HTTPResult.OK)
                        {
                            _setResult(hres);
                            return;
                        }
                    }

                    // POST body from cache file ?
                    else if (bodyFileName != null)
                    {
                        // Content-Length is set explicitly for the file path; the temporary file
                        // is deleted right after the copy, whatever its result.
                        if (_native_setHeader(urlConnection, "Content-Length", String.valueOf(bodySize)) == false)
                        {
                            _setResult(HTTPResult.UNKNOW_ERROR);
                            return;
                        }

                        HTTPResult hres = _native_setBodyFromFile(urlConnection, bodyFileName, bodySize);
                        new File(bodyFileName).delete();

                        if (hres != HTTPResult.OK)
                        {
                            _setResult(hres);
                            return;
                        }
                    }

                    // all needed data are set, start networking
                    _native_start(urlConnection);
                }
            }
        }
    }


    private HttpURLConnection _native_init()
    {
        HttpURLConnection connection;

        try
        {
            // Before Froyo, keep-alive is turned off for the whole process through the system
            // property.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            {
                System.setProperty("http.keepAlive", "false");
            }

            URL targetUrl = new URL(url);

            connection = (HttpURLConnection) targetUrl.openConnection();
            connection.setDoInput(true);
            connection.setUseCaches(false);

            // setFollowRedirects is static, so it changes every HttpURLConnection in the process;
            // any exception here, such as from a null or malformed URL, yields null.
            HttpURLConnection.setFollowRedirects(true);
        }
        catch (Exception e)
        {
            connection = null;
        }

        return connection;
    }

    /**
     * The same millisecond value serves both connect and read; a negative value makes
     * URLConnection throw IllegalArgumentException, reported as false.
     */
    private boolean _native_setTimeOut(URLConnection conn, int timeOut)
    {
        boolean ok = false;

        try
        {
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);
            ok = true;
        }
        catch (Exception e) {}

        return ok;
    }

    /**
     * setRequestProperty throws once the connection is open or when the key is null; both cases
     * return false.
     */
    private boolean _native_setHeader(URLConnection conn, String header, String value)
    {
        boolean ok = false;

        try
        {
            conn.setRequestProperty(header, value);
            ok = true;
        }
        catch (Exception e) {}

        return ok;
    }

    /**
     * setRequestMethod throws ProtocolException for a verb it does not accept or once the
     * connection is open, reported as false.
     */
    private boolean _native_setMethod(HttpURLConnection conn, String method)
    {
        boolean ok = false;

        try
        {
            conn.setRequestMethod(method);
            ok = true;
        }
        catch (Exception e) {}

        return ok;
    }

    /**
     * Fixed-length streaming expects exactly bodySize bytes to be written; getOutputStream opens
     * the connection, so network failures surface here and map to TIMEOUT, HOST_NOT_FOUND or
     * NO_CONNECTION before the generic case.
     */
    private HTTPResult _native_setBody(HttpURLConnection urlConnection, String body, long bodySize)
    {
        try
        {
            urlConnection.setDoOutput(true);
            urlConnection.setFixedLengthStreamingMode((int)bodySize);
            OutputStream outputStream = urlConnection.getOutputStream();

            DataOutputStream dos = new DataOutputStream(outputStream);
            dos.write(body.getBytes(StandardCharsets.UTF_8));

            dos.flush();
            dos.close();
        }
        catch (SocketTimeoutException e)
        {
            return HTTPResult.TIMEOUT;
        }
        catch (UnknownHostException e)
        {
            return HTTPResult.HOST_NOT_FOUND;
        }
        catch (ConnectException e)
        {
            return HTTPResult.NO_CONNECTION;
        }
        catch (Exception e)
        {
            return HTTPResult.UNKNOW_ERROR;
        }

        return HTTPResult.OK;
    }

    private HTTPResult _native_setBodyFromFile(HttpURLConnection urlConnection, String filename, long bodySize)
    {
        try
        {
            urlConnection.setDoOutput(true);
            urlConnection.setFixedLengthStreamingMode((int)bodySize);
            OutputStream outputStream = urlConnection.getOutputStream();

            DataOutputStream dos = new DataOutputStream(outputStream);
            FileInputStream fileInputStream = new FileInputStream(filename);

            // Copies exactly bodySize bytes, one read() per byte, which matches the length
            // measured after the file was written.
            while(bodySize-- > 0)
                dos.write(fileInputStream.read());

            fileInputStream.close();

            dos.flush();
            dos.close();
        }
        catch (SocketTimeoutException e)
        {
            return HTTPResult.TIMEOUT;
        }
        catch (UnknownHostException e)
        {
            return HTTPResult.HOST_NOT_FOUND;
        }
        catch (ConnectException e)
        {
            return HTTPResult.NO_CONNECTION;
        }
        catch (Exception e)
        {
            return HTTPResult.UNKNOW_ERROR;
        }

        return HTTPResult.OK;
    }

    /**
     * Runs last, after the body has been written; the response object is created first so its
     * fields fill in as reading proceeds.
     */
    private void _native_start(HttpURLConnection urlConnection)
    {
        response = new HTTPResponse();

        try
        {
            urlConnection.connect();

            response.httpcode = urlConnection.getResponseCode();
            response.httpmsg = urlConnection.getResponseMessage();

            BufferedInputStream reader;

            // For status 400 and above the body is read from the error stream, since
            // getInputStream throws for those codes; an absent error stream is replaced by an
            // empty one so reading still yields no content.
            if(response.httpcode >= 400)
            {
                // no error stream when the answer has no body
                InputStream errorStream = urlConnection.getErrorStream();
                reader = new BufferedInputStream(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));
            }
            else
            {
                reader = new BufferedInputStream(urlConnection.getInputStream());
            }

            int val;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // Reads until read() returns -1; an empty body leaves content null rather than a
            // zero-length array.
            while (true)
            {
                val = reader.read();

                if (val >= 0)
                    bos.write(val);
                else
                    break;
            }

            if (bos.size() > 0)
                response.content = bos.toByteArray();
            else
                response.content = null;

            Map<String, List<String>> headers = urlConnection.getHeaderFields();
            Set<Map.Entry<String, List<String>>> entrySet = headers.entrySet();

            for (Map.Entry<String, List<String>> entry : entrySet)
            {
                String headerName = entry.getKey();
                // HttpURLConnection lists the status line under a null key, so it is skipped;
                // repeated values of one header are joined with a semicolon and space, so
                // Set-Cookie values a=1 and b=2 become "a=1; b=2".
                if (headerName != null)
                {
                    StringBuilder keyValue = new StringBuilder();
                    List<String> headerValues = entry.getValue();

                    for (int i = 0; i < headerValues.size(); i++)
                    {
                        if (i > 0)
                        {
                            keyValue.append("; ");
                        }
                        keyValue.append(headerValues.get(i));
                    }

                    // header stays null when the answer carries no named headers.
                    if (response.header == null)
                        response.header = new Hashtable<String, String>();

                    response.header.put(headerName, keyValue.toString());
                }
            }
        }
        catch (SecurityException e)
        {
            // These two cases report their own result and return; the finally block still
            // disconnects, but only after the callback has already run inside _setResult.
            response = null;
            _setResult(HTTPResult.SECURITY_ERROR);
            return;
        }
        catch (UnknownHostException e)
        {
            response = null;
            _setResult(HTTPResult.HOST_NOT_FOUND);
            return;
        }
        catch (Exception e)
        {
            // Any other failure, such as an IOException while connecting or reading, leaves
            // response null, which is reported as UNKNOW_ERROR after the disconnect.
            e.printStackTrace();
            response = null;
        }
        finally
        {
            urlConnection.disconnect();
        }

        if (response == null)
        {
            _setResult(HTTPResult.UNKNOW_ERROR);
        }
        else
        {
            _setResult(HTTPResult.OK);
        }
    }

}
