package org.lorvanix.CoreLib.Common;

// Build-wide settings of the Lorvanix libraries.

public class CyConstants
{
    public enum MarketProvider
    {
        MARKET_GOOGLE_PLAY,
        MARKET_AMAZON
    }

    public static MarketProvider MARKET_PROVIDER = MarketProvider.MARKET_GOOGLE_PLAY;

    public static boolean _DEBUG = false;
}
