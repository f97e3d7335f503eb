/*
 * Wraps each request in a NetworkRequestExecutor and runs it on one static background thread, so
 * requests run one after another in submission order.
 */
package com.calranor.orion.privacycore.network;

import com.calranor.orion.privacycore.logger.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkRequest
{
    private final static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void ExecuteRequest(String uri, String method, NetworkRequestEvents events, String[] requestHeaders, int timeout, String payload)
    {
        Logger.logVerbose("ExecuteRequest (Java)");

        // Returns at once, and the request runs later on the executor thread.
        executor.execute(new NetworkRequestExecutor(events, 0, 0, uri, method, requestHeaders, timeout, payload));
    }
}
