package com.calranor.webview;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

// The web view that CWebviewActivity drives: an android.webkit.WebView in the plug-in's activity, reporting to its
// CWebViewPluginInterface. A navigation to a registered URL scheme is handed on as "CallFromJS" instead of being
// loaded; a loaded page as "CallOnLoaded", a load error as "CallOnError".
public class CWebViewPlugin {

	public boolean canGoBack = false;

	private CWebViewPluginInterface pluginInterface;
	private WebView webView;
	private final ArrayList<String> urlSchemes = new ArrayList<String>();

	public void Init(final CWebViewPluginInterface plugin, boolean transparent, String jsInterfaceName)
	{
		pluginInterface = plugin;
		Activity activity = plugin.getActivity();

		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
			{
				String url = request.getUrl().toString();
				if (urlSchemes.contains(request.getUrl().getScheme()))
				{
					pluginInterface.call("CallFromJS", url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				canGoBack = view.canGoBack();
				pluginInterface.call("CallOnLoaded", url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
			{
				if (request.isForMainFrame())
					pluginInterface.call("CallOnError", String.valueOf(error.getDescription()));
			}
		});

		// the page calls window.<jsInterfaceName>.call(message)
		if (jsInterfaceName != null && !jsInterfaceName.isEmpty())
		{
			webView.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void call(String message)
				{
					pluginInterface.call(message);
				}
			}, jsInterfaceName);
		}

		SetTransparency(transparent);
		webView.setVisibility(View.GONE);
		activity.addContentView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void SetMargins(int left, int top, int right, int bottom)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(left, top, right, bottom);
		webView.setLayoutParams(params);
	}

	public void registerURLScheme(String scheme)
	{
		urlSchemes.add(scheme);
	}

	public void LoadURL(String url)
	{
		webView.loadUrl(url);
	}

	public void LoadHTML(String html, String baseURL)
	{
		webView.loadDataWithBaseURL(baseURL, html, "text/html", "UTF-8", null);
	}

	public void SetVisibility(boolean visibility)
	{
		webView.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	public void SetTransparency(boolean transparent)
	{
		webView.setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);
	}

	public void GoBack()
	{
		webView.goBack();
	}

	public void EvaluateJS(String js)
	{
		webView.evaluateJavascript(js, null);
	}

	// the script's result, a JSON value, is decoded and handed on as call(callbackMethod, prefix + result)
	public void EvaluateJSWithCallback(String js, final String callbackMethod, final String prefix)
	{
		webView.evaluateJavascript(js, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value)
			{
				String result = value;
				try
				{
					result = new JSONArray("[" + value + "]").getString(0);
				}
				catch (JSONException e)
				{
					// not a JSON value: handed on as it came
				}
				pluginInterface.call(callbackMethod, prefix + result);
			}
		});
	}

	public void Destroy()
	{
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null)
			parent.removeView(webView);
		webView.destroy();
	}
}
