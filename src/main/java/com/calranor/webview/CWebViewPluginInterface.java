/*
 * Contract a host engine implements so web view code can send messages, report keyboard visibility
 * and reach the activity.
 */
package com.calranor.webview;

import android.app.Activity;

public interface CWebViewPluginInterface {
	public void call(final String message);
	public void call(final String method, final String message);
	
	public void SetKeyboardVisible(boolean visible);
	
	public Activity getActivity();
	public String getInterfaceName();
}
