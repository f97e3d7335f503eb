/*
 * Shows a toast on the activity's UI thread, so callers on any thread can use it.
 */
package com.calranor.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastInterface {
	
	public static void makeToast(final Activity activity, final String text, final boolean duration)
	{
		activity.runOnUiThread(new Runnable() {
		     public void run() {
		          // True selects the long duration, false the short one.
		          Toast.makeText(activity, text, duration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
		     }
		});
	}

}
