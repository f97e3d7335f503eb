/*
 * Forwards web view messages to a Unity game object, chosen by the name given at construction,
 * through UnityPlayer.UnitySendMessage.
 */
package com.calranor.unity;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.calranor.webview.CWebViewPluginInterface;
import com.unity3d.player.UnityPlayer;

public class CWebViewPluginInterfaceUnity implements CWebViewPluginInterface
{

	private String mGameObject;

	public CWebViewPluginInterfaceUnity(String gameObjectName){
		mGameObject = gameObjectName;
	}
    @JavascriptInterface
	public void call(String message) {
		// JavaScript calls arrive here and are routed to the Unity method named "CallFromJS".
		call("CallFromJS", message);
	}

	public void call(final String method, final String message)
	{
		// The send is posted to the current activity's UI thread, since JavaScript interface calls
		// run on a background thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
                UnityPlayer.UnitySendMessage(mGameObject, method, message);
			}
		});
	}
	
	public void SetKeyboardVisible(boolean visible)
	{
		// Unlike call, this sends on the caller's thread and passes the flag as the string "true"
		// or "false".
		if (visible)
			UnityPlayer.UnitySendMessage(mGameObject, "SetKeyboardVisible", "true");
		else
			UnityPlayer.UnitySendMessage(mGameObject, "SetKeyboardVisible", "false");
	}

	public Activity getActivity()
	{
		return UnityPlayer.currentActivity;
	}
	public String getInterfaceName(){
		return mGameObject;
	}
}
