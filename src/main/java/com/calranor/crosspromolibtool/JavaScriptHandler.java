package com.calranor.crosspromolibtool;

import android.webkit.JavascriptInterface;

// The JavaScript interface of a promotion page, registered as "MyHandler": the page hands its answers back through it.
public class JavaScriptHandler
{
    private final CrossPromoNative m_crossPromo;

    public JavaScriptHandler(CrossPromoNative crossPromo)
    {
        m_crossPromo = crossPromo;
    }

    // the answer of isThereContentToDisplay()
    @JavascriptInterface
    public void setResult(String receivedStringJson)
    {
        m_crossPromo.javascriptCallFinished(receivedStringJson);
    }

    // the answer of display()
    @JavascriptInterface
    public void updateParamsOnDisplay(String receivedStringJson)
    {
        m_crossPromo.displayJSCallFinished(receivedStringJson);
    }
}
