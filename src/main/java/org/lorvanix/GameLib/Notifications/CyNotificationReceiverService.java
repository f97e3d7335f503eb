/*
 * Receives start intents whose "notType" extra selects one of three jobs: posting a notification
 * built from the extras, reacting to a press on one, or reacting to its dismissal. Each start runs
 * on its own thread and stops the service with its own start id when done. Per-notification state
 * lives in the default SharedPreferences under "sharedPrefsNotificationsType" plus the id, as
 * "count|message". Firing increments that count, while a press or a dismissal resets every entry
 * to zero. The notification this service posts carries press and delete broadcasts whose extras
 * hold the matching notType values that run() handles.
 */
package org.lorvanix.GameLib.Notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;

public class CyNotificationReceiverService extends Service 
{
	/**
	 * Tag passed to every CyDebug log call in this service.
	 */
	private static final String TAG = "CyNotificationReceiverService";

  // Notification types carried in the "notType" extra (also used as request codes)
  static final int NOTIFICATION_FIRED   = 1280;
  /**
   * Dismiss broadcasts use this constant as their request code, so every delete intent shares one
   * PendingIntent slot.
   */
  static final int NOTIFICATION_DELETED = 1360;
  /**
   * Press broadcasts use the notification id as their request code instead, so each notification
   * keeps its own press intent.
   */
  static final int NOTIFICATION_PRESSED = 1536;

  /**
   * Null intents are allowed, because the task skips straight to stopSelf when there are no
   * extras.
   */
  public int onStartCommand(Intent intent, int flags, int startId) 
  {

      if (intent != null)
      {
    	CyDebug.d (TAG, "GCM onStartCommand: [intent=" + intent.toString() + "; flags=" + flags + "; startId=" + startId + "]");
      }

      // Run the work in its own thread to avoid blocking the UI thread.
      // See runnable below.

      Thread thr = new Thread(null, new RunnableTask(intent, startId), "UbiNotificationReceiverService");
      thr.start();

      // Sticky start lets the system recreate the service after it is killed, possibly with a null
      // intent, which run() tolerates.
      return START_STICKY;
    }

  /**
   * Plain binder with no custom transaction codes, since every call is passed to the base
   * implementation.
   */
  private final IBinder m_binder = new Binder()
  {
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply,
            int flags) throws RemoteException
    {
            return super.onTransact(code, data, reply, flags);
    }
  };


	/**
	 * No setup is needed, because all work happens per start inside RunnableTask.
	 */
	@Override
	public void onCreate()
	{
	}

	@Override
	public void onDestroy()
	{
	}

	// each start has its own task, so that a later start can't change what a running one reads
	private class RunnableTask implements Runnable
  {
    private final Intent m_startIntent;
    private final int m_startId;

    /**
     * Keeps the intent and start id so run() can read the extras and stop exactly this start.
     */
    RunnableTask(Intent startIntent, int startId)
    {
      m_startIntent = startIntent;
      m_startId = startId;
    }

    @Override
    public void run()
    {
      Bundle pushNotificationsExtras = null;

      if (m_startIntent != null)
      {
        pushNotificationsExtras	= m_startIntent.getExtras();
      }

      if (pushNotificationsExtras != null)
      {
        // The launcher activity of this package is the class a press brings to the front.
        PackageManager pm									= getPackageManager();
        Intent intentRetrieved 						= pm.getLaunchIntentForPackage(getPackageName());
        ComponentName componentName				= intentRetrieved.getComponent();
        Class<?> classtype	= null;

        try
        {
          // If the class fails to load, classtype stays null and the whole start is skipped.
          classtype = Class.forName(componentName.getClassName());
        }
        catch (ClassNotFoundException e)
        {
          e.printStackTrace();
        }

        if (classtype != null)
        {
          // The default 0 matches no type, so an intent without "notType" does nothing.
          int notType = pushNotificationsExtras.getInt("notType", 0);

          if (notType == NOTIFICATION_PRESSED)
          {
            int id                        	= pushNotificationsExtras.getInt("id");
            String intentAction            	= pushNotificationsExtras.getString("intentAction");
            String pushNotificationsData	= "";

            SharedPreferences preferences 	= PreferenceManager.getDefaultSharedPreferences(CyNotificationReceiverService.this);

            if (pushNotificationsExtras.containsKey("pushNotificationsData"))
            {
              pushNotificationsData = pushNotificationsExtras.getString("pushNotificationsData");
            }

            // Non-empty push data marks the app as opened by "push", otherwise by "local".
            // commit() writes synchronously, so the value is stored before the activity is
            // started.
            if (pushNotificationsData.length() > 0)
            {
              SharedPreferences.Editor editor = preferences.edit();
              editor.putString("androidOpenedBy", "push");
              editor.commit();
            }
            else
            {
              SharedPreferences.Editor editor = preferences.edit();
              editor.putString("androidOpenedBy", "local");
              editor.commit();
            }

            CyDebug.i (TAG, "notification PRESSED: " + id);

            // clear notification messages
            ClearAllNotificationMessages();

            Intent notificationIntent = new Intent(CyNotificationReceiverService.this, classtype);
            // CLEAR_TOP with SINGLE_TOP reuses an activity already on top of the task, delivering
            // the intent to it rather than creating a new instance.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The extra key is the action string and its value is the id, e.g.
            // "<package>.intent.action.PRESSED_NOTIFICATION" → 7.
            notificationIntent.putExtra(intentAction, id);
            // FLAG_IMMUTABLE is added only on Android 12 and later, where a mutability flag is
            // required.
            PendingIntent pendingIntent = PendingIntent.getActivity(CyNotificationReceiverService.this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));

            try
            {
              pendingIntent.send(CyNotificationReceiverService.this, 0, notificationIntent);
            }
            catch (PendingIntent.CanceledException e)
            {
              CyDebug.i (TAG, "GCM pendingIntent cancelled: " + e);
            }
          }
          else if(notType == NOTIFICATION_DELETED)
          {
            // A dismissed notification resets every stored counter and message, the same as a
            // press.
            CyDebug.i (TAG, "notification CANCELLED: " + pushNotificationsExtras.getInt("id"));
            ClearAllNotificationMessages();
          }
          else
          {
            if (notType == NOTIFICATION_FIRED)
            {
              int id 							= pushNotificationsExtras.getInt("id");
              String strSku 					= pushNotificationsExtras.getString("sku");
              String title						= pushNotificationsExtras.getString("title");
              String message					= pushNotificationsExtras.getString("message");
              String longMessage				= pushNotificationsExtras.getString("longMessage");
              String intentAction            	= pushNotificationsExtras.getString("intentAction");
              String notificationChannel		= pushNotificationsExtras.getString("notificationChannel");

              CyDebug.i (TAG, "id: " + id);
              CyDebug.i (TAG, "strSku: " + strSku);
              CyDebug.i (TAG, "title: " + title);
              CyDebug.i (TAG, "message: " + message);
              CyDebug.i (TAG, "longMessage: " + longMessage);
              CyDebug.i (TAG, "intentAction: " + intentAction);

              String pushNotificationsData = "";

              if (pushNotificationsExtras.containsKey("pushNotificationsData"))
              {
                pushNotificationsData = pushNotificationsExtras.getString("pushNotificationsData");
              }

              // Store the notification SKU in shared preferences
              storeValueOnSharedPreferences("notificationSKU", strSku);

              // This default survives if the package lookup fails or no running process matches.
              int appIsRunning	= CyNotificationTypes.APP_RUNNING; // 0 is ok --> 1 app in the background

              try
              {
                PackageInfo info = pm.getPackageInfo(getPackageName(), 0);

                //Check if the process is running
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

                if (am != null)
                {
                  // Finds this app's own process by name and classifies it by importance.
                  List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();

                  for (int i = 0; i < procInfos.size(); i++)
                  {
                    if (procInfos.get(i).processName.equals(info.applicationInfo.processName))
                    {
                      // Any importance other than IMPORTANCE_SERVICE counts as minimised, and the
                      // loop stops at the first match.
                      if (procInfos.get(i).importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)
                      {
                        appIsRunning = CyNotificationTypes.APP_MINIMISED;
                      }
                      else
                      {
                        appIsRunning = CyNotificationTypes.APP_RUNNING;
                      }

                      break;
                    }
                  }
                }
              }
              catch (PackageManager.NameNotFoundException e)
              {
                e.printStackTrace();
              }

              // In effect the notification is shown when the state is APP_RUNNING or the game is
              // paused. For example, a minimised app with s_bGamePaused false shows nothing.
              if (appIsRunning == CyNotificationTypes.APP_RUNNING || (appIsRunning != CyNotificationTypes.APP_RUNNING && CyUnityActivity.s_bGamePaused)) // A minimised app still shows the notification while the game is paused
              {
                // Same lock as ClearAllNotificationMessages, so this read-increment-write of a
                // counter cannot interleave with a reset from another start's thread.
                synchronized (CyNotificationReceiverService.this)
                {
                  SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CyNotificationReceiverService.this);

                  // A missing key counts as enabled; only the exact string "0" disables.
                  String strNotificationEnabled = preferences.getString("sharedPrefsNotificationsEnabled", "1");

                  String strIconResource = preferences.getString("androidResIconName", "");
                  String strSmallIconResource = preferences.getString("androidResSmallIconName", "");
                  String strSmallIconColor = preferences.getString("androidResSmallIconColor", "");
                  long smallIconColor = 0;

                  if (strSmallIconColor.length() > 0)
                  {
                    // Parsed as long so unsigned ARGB values fit, e.g. "4294901760" (0xFFFF0000)
                    // later casts to int -65536.
                    smallIconColor = Long.parseLong(strSmallIconColor);
                  }

                  if(strNotificationEnabled.compareTo("0") == 0)
                  {
                    // With notifications disabled, the pending entry for this SKU is removed and
                    // nothing is posted.
                    CyNotificationsManager.RemovePendingNotification(strSku);
                  }
                  else
                  {
                    // The default "0" yields one token, so a never-fired id starts from 0.
                    String strNotificationType = preferences.getString("sharedPrefsNotificationsType" + id, "0");

                    StringTokenizer myTokens    = new StringTokenizer(strNotificationType, "|");
                    int numberOfNotifications   = 0;

                    if (myTokens.countTokens() > 0)
                    {
                      numberOfNotifications = Integer.parseInt(myTokens.nextToken());
                    }

                    // E.g. a stored "2|Hi" becomes 3 here and is saved as "3|" plus the new
                    // message, replacing the old one.
                    numberOfNotifications++;

                    CyDebug.i (TAG, "notification numberOfNotifications: " + numberOfNotifications);

                    // save notification values
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("sharedPrefsNotificationsType" + id, CreateTokensForNotification(numberOfNotifications, message));
                    editor.commit();

                    // get notification icons
                    int idIconResource = 0;
                    int idSmallIconResource = 0;

                    if (strIconResource.length() > 0)
                    {
                      // getIdentifier returns 0 when no drawable has that name, which leaves the
                      // icon unset.
                      idIconResource = getResources().getIdentifier(strIconResource, "drawable", getPackageName());
                    }

                    if (strSmallIconResource.length() > 0)
                    {
                      idSmallIconResource = getResources().getIdentifier(strSmallIconResource, "drawable", getPackageName());
                    }

                    // Nothing is posted unless a small icon resource resolved.
                    if (idSmallIconResource != 0)
                    {
                      Bitmap iconBitmap = null;

                      if (idIconResource != 0)
                      {
                        iconBitmap = BitmapFactory.decodeResource(getResources(), idIconResource);
                      }

                      NotificationCompat.Builder builder;

                      // From Android 8, a builder needs the channel id passed in the extras.
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                      {
                        builder = new NotificationCompat.Builder(CyNotificationReceiverService.this, notificationChannel);
                      }
                      else
                      {
                        builder = new NotificationCompat.Builder(CyNotificationReceiverService.this);
                      }

                      builder.setDefaults(Notification.DEFAULT_SOUND);
                      builder.setContentTitle(title);
                      builder.setContentText(message);
                      builder.setWhen(System.currentTimeMillis());

                      // The long text is shown expanded, unless the combined message list below
                      // replaces this style.
                      if(longMessage != null && !longMessage.isEmpty())
                      {
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(longMessage));
                      }

                      if (iconBitmap != null)
                      {
                        builder.setLargeIcon(iconBitmap);
                      }

                      if (idSmallIconResource != 0)
                      {
                        builder.setSmallIcon(idSmallIconResource);
                      }

                      if (smallIconColor != 0)
                      {
                        builder.setColor((int)smallIconColor);
                      }

                      // A badge count appears only from the second firing of the same id.
                      if (numberOfNotifications > 1)
                      {
                        builder.setNumber(numberOfNotifications);
                      }

                      String msg = "";

                      Vector<String> messages = GetAllNotificationMessages();

                      // Add to the message all stored notification messages
                      if (messages.size() > 1)
                      {
                        builder.setNumber(messages.size());

                        for (int i = 0; i < messages.size(); i++)
                        {
                          msg = msg + messages.get(i) + "\n";
                        }
                      }

                      if (msg.length() > 0)
                      {
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
                      }

                      Notification notification = builder.build();
                      // Auto-cancel removes the notification once it is tapped, and default sound
                      // is also set on the built object.
                      notification.flags |= Notification.FLAG_AUTO_CANCEL;
                      notification.defaults |= Notification.DEFAULT_SOUND;

                      // add an intent on pressed
                      Intent intentOnPressedNotification = CyNotificationTypes.GetPressedNotificationIntent(CyNotificationReceiverService.this);
                      intentOnPressedNotification.putExtra("notType", NOTIFICATION_PRESSED);
                      intentOnPressedNotification.putExtra("id", id);
                      intentOnPressedNotification.putExtra("intentAction", CyNotificationTypes.GetPressedNotificationIntentName(CyNotificationReceiverService.this));
                      intentOnPressedNotification.putExtra("pushNotificationsData", pushNotificationsData);
                      // Using the id as request code with UPDATE_CURRENT gives each id its own
                      // press intent, whose extras are refreshed each time it fires.
                      notification.contentIntent = PendingIntent.getBroadcast(CyNotificationReceiverService.this, id, intentOnPressedNotification, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));

                      // add an intent on deleted
                      Intent intentOnDeleteNotification = CyNotificationTypes.GetDeletelNotificationIntent(CyNotificationReceiverService.this);
                      intentOnDeleteNotification.putExtra("notType", NOTIFICATION_DELETED);
                      intentOnDeleteNotification.putExtra("id", id);
                      // ONE_SHOT on this shared slot means the delete intent can be sent only
                      // once.
                      notification.deleteIntent = PendingIntent.getBroadcast(CyNotificationReceiverService.this, NOTIFICATION_DELETED, intentOnDeleteNotification, PendingIntent.FLAG_ONE_SHOT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));

                      // display the generated notification
                      NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                      // Posting with the same id replaces the earlier notification for that id
                      // rather than adding another.
                      nm.notify(id, notification);
                    }
                  }
                }
              }
            }
          }
        }
      }

      // stopSelf with the start id stops the service only if no newer start has arrived, so an
      // older thread finishing does not end later work.
      stopSelf(m_startId);
    }
  }


  @Override
  public IBinder onBind(Intent intent)
  {
    CyDebug.d (TAG, "onBind: [intent=" + intent.toString() + "]");
    return m_binder;
  }



  /**
   * Builds the stored "count|message" value, e.g. (3, "Hi") → "3|Hi" and (0, "") → "0|". A null
   * message becomes "3|null".
   */
  private String CreateTokensForNotification(int numberOfNotifications, String message)
  {
    String strNotificationType = "";

    strNotificationType += numberOfNotifications;
    strNotificationType += "|";
    strNotificationType += message;

    return strNotificationType;
  }

  /**
   * Walks ids 0 through s_iTotalNotifications inclusive and returns each stored message prefixed
   * with "- ", in id order.
   */
  private Vector<String> GetAllNotificationMessages()
  {
    Vector<String> messages = new Vector<String>();

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CyNotificationReceiverService.this);

    for (int i = 0; i <= CyNotificationsManager.s_iTotalNotifications; i++)
    {
      String strNotificationType = preferences.getString("sharedPrefsNotificationsType" + i, "0");

      StringTokenizer myTokens = new StringTokenizer(strNotificationType, "|");
      int numberOfNotifications = 0;

      if(myTokens.countTokens() > 0)
      {
        numberOfNotifications = Integer.parseInt(myTokens.nextToken());
      }

      // A reset entry "0|" has a zero count and only one token, so it is skipped.
      if(numberOfNotifications > 0 && myTokens.hasMoreTokens())
      {
        String message = myTokens.nextToken();

        // Drops the literal "null" that a null message leaves when CreateTokensForNotification
        // concatenates it.
        if (message != null && message.length() > 0 && message.compareTo("null") != 0)
        {
          String m_strMessage = "- " + message;
          messages.add(m_strMessage);
        }
      }
    }

    return messages;
  }

  /**
   * Resets every id to "0|" under the service lock, so later firings count from 1 and the combined
   * list comes back empty.
   */
  private void ClearAllNotificationMessages()
  {
    synchronized (this)
    {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CyNotificationReceiverService.this);

      SharedPreferences.Editor editor = preferences.edit();

      // set messages for all local notifications to zero
      for (int i = 0; i <= CyNotificationsManager.s_iTotalNotifications; i++)
      {
        editor.putString("sharedPrefsNotificationsType" + i, CreateTokensForNotification(0, ""));
      }

      editor.commit();
    }
  }

  /**
   * Writes one string preference synchronously with commit() and logs the name and value.
   */
  private void storeValueOnSharedPreferences(String valueName, String value)
  {
    CyDebug.i (TAG, "storeValueOnSharedPreferences valueName: [" + valueName + "] value = [" + value + "]");

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CyNotificationReceiverService.this);

    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(valueName, value);
    editor.commit();
  }

}
