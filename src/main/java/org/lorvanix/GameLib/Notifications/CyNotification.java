package org.lorvanix.GameLib.Notifications;

// A local or push notification to schedule: what CyNotificationsManager hands to the job that shows it.

public class CyNotification
{
    private final int m_iUniqueNotificationID;
    private final int m_iTimeFromNow;
    private final String m_strSku;
    private final String m_strTitle;
    private final String m_strMessage;
    private final String m_strLongMessage;
    private final String m_strAlertAction;
    private final String m_strNotificationChannel;
    private final String m_strJsonData;
    private final int m_iNotificationType;

    private CyNotification(Builder a_builder)
    {
        m_iUniqueNotificationID = a_builder.m_iUniqueNotificationID;
        m_iTimeFromNow = a_builder.m_iTimeFromNow;
        m_strSku = a_builder.m_strSku;
        m_strTitle = a_builder.m_strTitle;
        m_strMessage = a_builder.m_strMessage;
        m_strLongMessage = a_builder.m_strLongMessage;
        m_strAlertAction = a_builder.m_strAlertAction;
        m_strNotificationChannel = a_builder.m_strNotificationChannel;
        m_strJsonData = a_builder.m_strJsonData;
        m_iNotificationType = a_builder.m_iNotificationType;
    }

    public int getiUniqueNotificationID()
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

        public Builder id(int a_iUniqueNotificationID)
        {
            m_iUniqueNotificationID = a_iUniqueNotificationID;
            return this;
        }

        public Builder timeFromNow(int a_iTimeFromNow)
        {
            m_iTimeFromNow = a_iTimeFromNow;
            return this;
        }

        public Builder sku(String a_strSku)
        {
            m_strSku = a_strSku;
            return this;
        }

        public Builder title(String a_strTitle)
        {
            m_strTitle = a_strTitle;
            return this;
        }

        public Builder message(String a_strMessage)
        {
            m_strMessage = a_strMessage;
            return this;
        }

        public Builder longMessage(String a_strLongMessage)
        {
            m_strLongMessage = a_strLongMessage;
            return this;
        }

        public Builder alertAction(String a_strAlertAction)
        {
            m_strAlertAction = a_strAlertAction;
            return this;
        }

        public Builder notificationChannel(String a_strNotificationChannel)
        {
            m_strNotificationChannel = a_strNotificationChannel;
            return this;
        }

        public Builder jsonData(String a_strJsonData)
        {
            m_strJsonData = a_strJsonData;
            return this;
        }

        public Builder notificationType(int a_iNotificationType)
        {
            m_iNotificationType = a_iNotificationType;
            return this;
        }

        public CyNotification build()
        {
            return new CyNotification(this);
        }
    }
}
