// Stand-in for the game's native layer behind CrossPromoNative's native methods.
package nativelayer;

import com.calranor.crosspromolibtool.CrossPromoNative;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( CrossPromoNative.class )
public class ShadowCrossPromoNative
{
    @Implementation
    protected void showErrorCallback( int errorType )
    {
        NativeLayer.Record( "CrossPromoNative.showErrorCallback", errorType );
    }

    @Implementation
    protected static void fetchDataOnIntervalPassedNative()
    {
        NativeLayer.Record( "CrossPromoNative.fetchDataOnIntervalPassedNative" );
    }

    @Implementation
    protected void bannerOpenedCallback( String url )
    {
        NativeLayer.Record( "CrossPromoNative.bannerOpenedCallback", url );
    }

    @Implementation
    protected void bannerClosedCallback( String url )
    {
        NativeLayer.Record( "CrossPromoNative.bannerClosedCallback", url );
    }

    @Implementation
    protected void bannerContinuedToURLCallback( String url )
    {
        NativeLayer.Record( "CrossPromoNative.bannerContinuedToURLCallback", url );
    }

    @Implementation
    protected void moreGamesOpenedCallback( String url )
    {
        NativeLayer.Record( "CrossPromoNative.moreGamesOpenedCallback", url );
    }

    @Implementation
    protected void moreGamesClosedCallback( String url )
    {
        NativeLayer.Record( "CrossPromoNative.moreGamesClosedCallback", url );
    }

    @Implementation
    protected void moreGamesContinuedToURLCallback( String url )
    {
        NativeLayer.Record( "CrossPromoNative.moreGamesContinuedToURLCallback", url );
    }

    @Implementation
    protected void interstitialOpenedCallback( String url )
    {
        NativeLayer.Record( "CrossPromoNative.interstitialOpenedCallback", url );
    }

    @Implementation
    protected void interstitialClosedCallback( String url )
    {
        NativeLayer.Record( "CrossPromoNative.interstitialClosedCallback", url );
    }

    @Implementation
    protected void interstitialContinuedToURLCallback( String url )
    {
        NativeLayer.Record( "CrossPromoNative.interstitialContinuedToURLCallback", url );
    }

    @Implementation
    protected void inGameLocationTriggeredCallback( String url )
    {
        NativeLayer.Record( "CrossPromoNative.inGameLocationTriggeredCallback", url );
    }

    @Implementation
    protected void shouldDownloadCallbackNative( String oldDateModification, String newDateModification, boolean newContentAvailable )
    {
        NativeLayer.Record( "CrossPromoNative.shouldDownloadCallbackNative", oldDateModification, newDateModification, newContentAvailable );
    }

    @Implementation
    protected void trackCrossPromoActionCallBack( String url, String Type, String Id )
    {
        NativeLayer.Record( "CrossPromoNative.trackCrossPromoActionCallBack", url, Type, Id );
    }

    @Implementation
    protected void connectivityIssueCallback( String url )
    {
        NativeLayer.Record( "CrossPromoNative.connectivityIssueCallback", url );
    }
}
