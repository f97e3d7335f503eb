/*
 * Shows a full-screen web view set up entirely from the starting Intent's extras and reports its
 * outcome to a Unity game object. onCreate builds the view and loads either inline HTML or a URL.
 * The inner interface object receives the view's load, error and script callbacks and routes
 * script messages through jsCallback and handleJS. The closing paths in this code go through
 * discardWebview, which destroys the view, sends one result message to Unity and finishes the
 * activity. The fields isThereContentToDisplay, promotionID and cpeData are filled while the page
 * runs and make up that result.
 */
package com.calranor.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class CWebviewActivity extends Activity {

	private CWebViewPlugin webview;
	private CWebViewPluginInterfaceAuto webviewPlugin;

	/**
	 * javascript runs on the first page load, and the three deferred values are passed together to
	 * EvaluateJSWithCallback right after it.
	 */
	private String gameobject, javascript,deferredJavascript, deferredCallback, deferredScheme;
	private boolean isThereContentToDisplay;
	private String cpeData;
	private String promotionID;
	private Activity currentActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
        // Hides the status and navigation bars; the sticky immersive flag lets them reappear
        // briefly on a swipe and then hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		Intent starterIntent = getIntent();
		String url = starterIntent.getStringExtra("url");
		String html = starterIntent.getStringExtra("html");
		boolean transparent = starterIntent.getBooleanExtra("transparent", false);
		String jsInterface = starterIntent.getStringExtra("jsInterfaceName");
		int left = starterIntent.getIntExtra("left", 0);
		int top = starterIntent.getIntExtra("top", 0);
		int right = starterIntent.getIntExtra("right", 0);
		int bottom = starterIntent.getIntExtra("bottom", 0);
		// The urlSchemes extra must be present, since the loop below walks the list without a null
		// check.
		ArrayList<String> schemes = starterIntent.getStringArrayListExtra("urlSchemes");

		gameobject = starterIntent.getStringExtra("gameObject");
		javascript = starterIntent.getStringExtra("javascript");
		deferredJavascript = starterIntent.getStringExtra("deferredJavascript");
		deferredCallback = starterIntent.getStringExtra("deferredCallback");
		deferredScheme = starterIntent.getStringExtra("deferredScheme");

		webviewPlugin = new CWebViewPluginInterfaceAuto();
		
		webview = new CWebViewPlugin();
		webview.Init(webviewPlugin, transparent, jsInterface);
		webview.SetMargins(left, top, right, bottom);
		
		for (String scheme : schemes)
			webview.registerURLScheme(scheme);
		
		// Non-empty HTML wins and url serves as its base; otherwise url itself is loaded.
		if (html != null && !html.isEmpty())
			webview.LoadHTML(html, url);
		else
			webview.LoadURL(url);
		webview.SetVisibility(true);
	}
	
	public void onBackPressed()
	{
		if (webview.canGoBack)
			webview.GoBack();
		else
			discardWebview();
	}

	protected void discardWebview()
	{
		discardWebview(null, null);
	}

	protected void discardWebview(String urlToOpen)
	{
		discardWebview(urlToOpen, null);
	}
	
	/**
	 * Destroy runs only once because webview is nulled, but the result message and finish run on
	 * every call, for example when an error arrives after an earlier close.
	 */
	protected void discardWebview(String urlToOpen, String errorMsg)
	{
		if (webview != null)
		{
			webview.Destroy();
			webview = null;
			currentActivity = null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("{\"isThereContentToDisplay\":");
			sb.append(isThereContentToDisplay);
			sb.append(",\"promotionID\":");
			// String.valueOf turns an unset promotionID into the text null, so it is sent as the
			// quoted string "null", not as JSON null.
			sb.append(JSONObject.quote(String.valueOf(promotionID)));
			if (urlToOpen != null)
			{
				sb.append(",\"urlToOpen\":");
				sb.append(JSONObject.quote(urlToOpen));
			}
			if (errorMsg != null)
			{
				sb.append(",\"error\":");
				sb.append(JSONObject.quote(errorMsg));
			}
			sb.append(",\"cpedata\":");
			// cpeData is appended unquoted as raw JSON from the page; when it was never set,
			// append writes null, which is JSON null.
			sb.append(cpeData);
			sb.append("}");
			
			webviewPlugin.sendMessageToUnity("result://" + URLEncoder.encode(sb.toString(), "utf-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Runs even when encoding throws, so the activity closes in either case.
		finish();
		
	}
	private void jsCallback(String message)
	{
		// The scheme is everything before the first colon, so the message must contain one, or
		// substring throws.
		String scheme = message.substring(0, message.indexOf(":"));
		if (scheme.equals("file") || scheme.equals("exit"))
			discardWebview();
		else if (scheme.equals("back"))
			onBackPressed();
		else if (scheme.equals("ints"))
		{
			webview.LoadURL("https" + message.substring("ints".length()));
			webview.SetTransparency(false);
		}
		else if (scheme.equals("ubijs"))
			handleJS(message);
		else
			discardWebview(message);
	}
	
	private void handleJS(String message)
	{
		try {
			JSONObject jsonResponse = new JSONObject(URLDecoder.decode(message.substring(9), "utf-8"));
			// cpedata is required for every kind; if it is missing, getString throws and the catch
			// below closes the view with that error.
			cpeData = jsonResponse.getString("cpedata");
			switch (message.charAt(8)) {
			case 'i':
				isThereContentToDisplay = jsonResponse.getBoolean("isThereContentToDisplay");
				if (isThereContentToDisplay)
				{
					promotionID = jsonResponse.getString("promotionID");
					if (deferredJavascript != null && !deferredJavascript.isEmpty()){
						webview.EvaluateJSWithCallback("encodeURIComponent(display());","CallFromJS", "ubijs://d");
					}
					else {
						webview.EvaluateJS("window.location = 'ubijs://d' + encodeURIComponent(display());");
					}
				}
				else
					discardWebview();
				break;
			case 'd':
				// A d message acts only when displaying is false, and the error it sends ends the
				// activity.
				if (!jsonResponse.getBoolean("displaying"))
					webviewPlugin.sendErrorToUnity("Do not display the promotion");
				break;
			default:
				Log.i("CrossPromo", "Error: unexpected ubijs:// link received: "+message);
			}
			
		} catch (Exception e) {
			// Any failure, including bad JSON, bad encoding or a missing key, closes the view with
			// the exception message as its error.
			webviewPlugin.sendErrorToUnity(e.getMessage());
		}
	}
	/**
	 * Receives callbacks from the web view and ties them back to this activity's fields and to
	 * Unity.
	 */
	private class CWebViewPluginInterfaceAuto implements CWebViewPluginInterface
	{
		private boolean isFirstLoad = true;
		public void call(String message) {
			call("CallFromJS", message);
		}
		
		public void call(final String method, final String message)
		{
			if (method.equals("CallOnError"))
			{
				sendErrorToUnity("(webview) "+message);
			}
			else if (method.equals("CallOnLoaded"))
			{

				if (isFirstLoad)
				{
					isFirstLoad = false;
					// Deferred script is evaluated only when plain javascript is also non-empty.
					if (javascript != null && !javascript.isEmpty())
					{
						webview.EvaluateJS(javascript);
						if (deferredJavascript != null && !deferredJavascript.isEmpty())
						{
							webview.EvaluateJSWithCallback(deferredJavascript, deferredCallback, deferredScheme);
						}
					}
				}
				else
				{
					// Injected JS for a custom header on later page loads
	                webview.EvaluateJS("(function(){"+
	                		// Wrapper creation
	                		"var div = document.createElement('div');" + 
	                		// Spacer creation
	                		"var spacer = document.createElement('div');" +
	                		// Wrapper style
	                		"div.setAttribute('style', 'background-color:white;"+
	                			"border:1px solid white; "+
	                			"width:100%; "+
	                			"min-height:35px; "+
	                			"height:auto; "+
	                			"position:fixed; "+
	                			"top:0; "+
	                			"left:0; "+
	                			"z-index:99999;');" +
	                		// Goback icon (leftside of custom header)
			                "div.innerHTML  = \"<a href='back://'><img src='https://cdn.example/0068/btn/back.png' style='width:auto; height:31px; position:relative; left:2px; top:2px;' /></a>\";"+
                			// Closebutton (right side of custom header)
			                "div.innerHTML += \"<a href='exit://'><img src='https://cdn.example/0068/btn/cross.png' style='width:auto; height:31px; position:absolute; right:2px; top:2px;' /></a>\";"+
			                // Append wrapper to body
			                "document.body.appendChild(div);"+
			                // Spacer style (this will push page content down by ~35px)
	                		"spacer.setAttribute('style', 'width:100%; min-height:35px; height:35px;');" +
	                		// Append spacer to begin of body
	                		"document.body.insertBefore(spacer, document.body.firstChild);"+
			                "})()");
				}
				
			}
			else if (method.equals("CallFromJS"))
				jsCallback(message);
		}
		
		public String getInterfaceName()
		{
			return "ActivityPlugin";
		}
		
		public Activity getActivity(){
			// Returns null once discardWebview has run.
			return currentActivity;
		}
		
		public void SetKeyboardVisible(boolean visible)
		{
			
		}

		public void sendMessageToUnity(final String message)
		{
			// Messages are dropped when no gameObject extra was given.
			if (gameobject != null && !gameobject.isEmpty())
				UnityPlayer.UnitySendMessage(gameobject, "CallFromJS", message);
		}

		public void sendErrorToUnity(String error)
		{
			// Errors from the page and from handleJS both close the view and travel in the result
			// JSON's error field.
			discardWebview(null, error);
		}
	}
}
