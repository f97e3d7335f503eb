/*
 * Collects web view settings, scripts and URL schemes in fields, then starts CWebviewActivity with
 * all of them as Intent extras whose keys match the ones that activity reads in onCreate. Each
 * launch copies the current values, so settings must be made before LoadURL or LoadHTML to take
 * effect. Without Init, launching and Destroy do nothing, and SetMarginsInPercent cannot reach a
 * display.
 */
package com.calranor.webview;

import android.content.Intent;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public class CWebviewWrapper {

	/**
	 * The same request code is used by startActivityForResult and by finishActivity, so Destroy
	 * closes the activity this wrapper launched.
	 */
	private int WEBVIEW_ACTIVITY_ID = 732;

	private CWebViewPluginInterface pluginInterface;

	private boolean transparent = false;
	private String jsInterfaceName = null;
	private int left = 0;
	private int top = 0;
	private int right = 0;
	private int bottom = 0;
	private ArrayList<String> followedURLSchemes = new ArrayList<String>();
	private StringBuilder javascript = new StringBuilder();
	private StringBuilder deferredJavascript = new StringBuilder();
	private StringBuilder deferredCallback = new StringBuilder();
	private StringBuilder deferredScheme = new StringBuilder();
	
	public void Init(CWebViewPluginInterface plugin, boolean transparentBg, String interfaceName)
	{
		pluginInterface = plugin;
		transparent = transparentBg;
		jsInterfaceName = interfaceName;
	}

	public void Destroy()
	{
		if (pluginInterface != null)
			pluginInterface.getActivity().finishActivity(WEBVIEW_ACTIVITY_ID);
	}

	public void LoadURL(String url)
	{
		launchIntent(url, null);
	}

	public void LoadHTML(String html, String baseURL)
	{
		launchIntent(baseURL, html);
	}

	private void launchIntent(String url, String html)
	{
		if (pluginInterface != null)
		{
			Intent starterIntent = new Intent(pluginInterface.getActivity(), CWebviewActivity.class);

			// The plugin's interface name becomes the activity's gameObject, which is the Unity
			// target for its result and messages.
			starterIntent.putExtra("gameObject", pluginInterface.getInterfaceName());
			starterIntent.putExtra("url", url);
			starterIntent.putExtra("html", html);
			starterIntent.putExtra("transparent", transparent);
			starterIntent.putExtra("jsInterfaceName", jsInterfaceName);
			starterIntent.putExtra("left", left);
			starterIntent.putExtra("top", top);
			starterIntent.putExtra("right", right);
			starterIntent.putExtra("bottom", bottom);
			starterIntent.putExtra("javascript", javascript.toString());
			starterIntent.putExtra("deferredJavascript", deferredJavascript.toString());
			starterIntent.putExtra("deferredCallback", deferredCallback.toString());
			starterIntent.putExtra("deferredScheme", deferredScheme.toString());

			starterIntent.putStringArrayListExtra("urlSchemes", followedURLSchemes);

			pluginInterface.getActivity().startActivityForResult(starterIntent, WEBVIEW_ACTIVITY_ID);
		}
	}
	public void EvaluateJS(String url)
	{
		// Calls accumulate: passing a(); and then b(); sends a();b(); as one script.
		javascript.append(url);
	}

	public void EvaluateJSWithUnityCallback(String js, String callbackName,
			String callback, String scheme) {
		// Each of the three strings is appended separately, as EvaluateJS does, and the callback
		// argument is what gets stored as deferredCallback.
		deferredJavascript.append(js);
		deferredCallback.append(callback);
		deferredScheme.append(scheme);
	}
	
	public void SetMargins(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public void SetMarginsInPercent(float left, float top, float right, float bottom)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		pluginInterface.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Fractions of the screen: width scales left and right, height scales top and bottom, so
		// left 0.1 on a display 1080 pixels wide gives 108.
		SetMargins(Math.round(left*metrics.widthPixels),
				Math.round(top*metrics.heightPixels),
				Math.round(right*metrics.widthPixels),
				Math.round(bottom*metrics.heightPixels));
	}

	public void SetVisibility(boolean visibility)
	{

	}

	public void SetTransparency(boolean isTransparent)
	{
		// Only affects launches made after this call.
		transparent = isTransparent;
	}

	public boolean IsInitialized()
	{
		return false;
	}
	
	public void registerURLScheme(String scheme)
	{
		// Duplicates are kept, and unregisterURLScheme removes only the first match.
		followedURLSchemes.add(scheme);
	}

	public void unregisterURLScheme(String scheme)
	{
		followedURLSchemes.remove(scheme);
	}

	public void GoBack()
	{
		
	}

	public void GoForward()
	{
		
	}

}
