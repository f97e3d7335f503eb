// Stand-in for Google Play's age signals (com.google.android.play.agesignals), a Play service that isn't here:
// the real manager's check fails with the API-not-available error; FakeAgeSignalsManager answers what was set.
package com.google.android.play.agesignals;

public class AgeSignalsResult
{
    private final Integer m_userStatus;
    private final Integer m_ageLower;
    private final Integer m_ageUpper;
    private final String m_installId;

    private AgeSignalsResult( Builder a_builder )
    {
        m_userStatus = a_builder.m_userStatus;
        m_ageLower = a_builder.m_ageLower;
        m_ageUpper = a_builder.m_ageUpper;
        m_installId = a_builder.m_installId;
    }

    public Integer userStatus()
    {
        return m_userStatus;
    }

    public Integer ageLower()
    {
        return m_ageLower;
    }

    public Integer ageUpper()
    {
        return m_ageUpper;
    }

    public String installId()
    {
        return m_installId;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private Integer m_userStatus;
        private Integer m_ageLower;
        private Integer m_ageUpper;
        private String m_installId;

        public Builder setUserStatus( Integer a_userStatus )
        {
            m_userStatus = a_userStatus;
            return this;
        }

        public Builder setAgeLower( Integer a_ageLower )
        {
            m_ageLower = a_ageLower;
            return this;
        }

        public Builder setAgeUpper( Integer a_ageUpper )
        {
            m_ageUpper = a_ageUpper;
            return this;
        }

        public Builder setInstallId( String a_installId )
        {
            m_installId = a_installId;
            return this;
        }

        public AgeSignalsResult build()
        {
            return new AgeSignalsResult( this );
        }
    }
}
