package org.lorvanix.GameLib.Notifications;

// A local or push notification to schedule: what CyNotificationsManager hands to the job that shows it.

public class CyNotification
{
    private int m_iUniqueNotificationID;
    private int m_iTimeFromNow;
    private String m_strSku;
    private String m_strTitle;
    private String m_strMessage;
    private String m_strLongMessage;
    private String m_strAlertAction;
    private String m_strNotificationChannel;
    private String m_strJsonData;
    private int m_iNotificationType;

    public int getUniqueNotificationID()
    {
        return m_iUniqueNotificationID;
    }

    // seconds from now
    public int getTimeFromNow()
    {
        return m_iTimeFromNow;
    }

    public String getSku()
    {
        return m_strSku;
    }

    public String getTitle()
    {
        return m_strTitle;
    }

    public String getMessage()
    {
        return m_strMessage;
    }

    public String getLongMessage()
    {
        return m_strLongMessage;
    }

    public String getAlertAction()
    {
        return m_strAlertAction;
    }

    public String getNotificationChannel()
    {
        return m_strNotificationChannel;
    }

    public int getNotificationType()
    {
        return m_iNotificationType;
    }

    // the push message's data, as JSON
    public String getJsonData()
    {
        return m_strJsonData;
    }

    public boolean hasJsonData()
    {
        return m_strJsonData != null && m_strJsonData.length() > 0;
    }

    public static class Builder
    {
        private final CyNotification m_notification = new CyNotification();

        public Builder id(int a_iUniqueNotificationID)
        {
            m_notification.m_iUniqueNotificationID = a_iUniqueNotificationID;
            return this;
        }

        public Builder timeFromNow(int a_iTimeFromNow)
        {
            m_notification.m_iTimeFromNow = a_iTimeFromNow;
            return this;
        }

        public Builder sku(String a_strSku)
        {
            m_notification.m_strSku = a_strSku;
            return this;
        }

        public Builder title(String a_strTitle)
        {
            m_notification.m_strTitle = a_strTitle;
            return this;
        }

        public Builder message(String a_strMessage)
        {
            m_notification.m_strMessage = a_strMessage;
            return this;
        }

        public Builder longMessage(String a_strLongMessage)
        {
            m_notification.m_strLongMessage = a_strLongMessage;
            return this;
        }

        public Builder alertAction(String a_strAlertAction)
        {
            m_notification.m_strAlertAction = a_strAlertAction;
            return this;
        }

        public Builder notificationChannel(String a_strNotificationChannel)
        {
            m_notification.m_strNotificationChannel = a_strNotificationChannel;
            return this;
        }

        public Builder jsonData(String a_strJsonData)
        {
            m_notification.m_strJsonData = a_strJsonData;
            return this;
        }

        public Builder notificationType(int a_iNotificationType)
        {
            m_notification.m_iNotificationType = a_iNotificationType;
            return this;
        }

        public CyNotification build()
        {
            return m_notification;
        }
    }
}
