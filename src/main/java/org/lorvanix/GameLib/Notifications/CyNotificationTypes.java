/*
 * Builds the action strings and Intents used for local, push, pressed and dismissed notifications.
 * Each action is the package name plus a fixed suffix, so it is unique per app, and the state
 * constants classify the app process.
 */
package org.lorvanix.GameLib.Notifications;

import android.content.Context;
import android.content.Intent;

public class CyNotificationTypes 
{
	private static final String TAG = "UbiNotificationTypes";

	/**
	 * The receiver service sets only RUNNING and MINIMISED.
	 */
	public static final int APP_RUNNING		= 0;
	public static final int APP_MINIMISED	= 1;
	public static final int APP_RESTARTED	= 2;

	/**
	 * Maps an action name back to a fresh Intent for local and push only; any other name, pressed
	 * and delete included, returns null.
	 */
	public static Intent GetNotificationIntentFromComponentName(Context context, String intentName)
	{
		if(intentName.equals(GetLocalNotificationIntentName(context)))
		{
			return GetLocalNotificationIntent(context);
		}
		else if(intentName.equals(GetPushNotificationIntentName(context)))
		{
			return GetPushNotificationIntent(context);
		}
		
		return null;
	}
	
	public static String GetLocalNotificationIntentName(Context context)
	{
		return context.getPackageName() + ".intent.action.LOCAL_NOTIFICATION";
	}

	public static String GetPushNotificationIntentName(Context context)
	{
		return context.getPackageName() + ".intent.action.PUSH_NOTIFICATION";
	}
	
	public static String GetPressedNotificationIntentName(Context context)
	{
		return context.getPackageName() + ".intent.action.PRESSED_NOTIFICATION";
	}
	
	/**
	 * Dismiss action carried by a notification's delete broadcast.
	 */
	public static String GetDeletelNotificationIntentName(Context context)
	{
		return context.getPackageName() + ".intent.action.DELETE_NOTIFICATION";
	}
	
	public static Intent GetLocalNotificationIntent(Context context)
	{
		return new Intent(GetLocalNotificationIntentName(context));
	}
	
	public static Intent GetPressedNotificationIntent(Context context)
	{
		return new Intent(GetPressedNotificationIntentName(context));
	}

	public static Intent GetDeletelNotificationIntent(Context context)
	{
		return new Intent(GetDeletelNotificationIntentName(context));
	}

	public static Intent GetPushNotificationIntent(Context context)
	{
		return  new Intent(GetPushNotificationIntentName(context));
	}

}
