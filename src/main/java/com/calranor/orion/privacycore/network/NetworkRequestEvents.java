package com.calranor.orion.privacycore.network;

public interface NetworkRequestEvents
{
    // responseHeaders holds each header's name followed by its first value
    void OnResponseReceived(long callback, long state, int responseCode, String responseContent, String[] responseHeaders);
}
