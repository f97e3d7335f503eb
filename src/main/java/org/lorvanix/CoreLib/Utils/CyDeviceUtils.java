package org.lorvanix.CoreLib.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;

// Facts about the device and this package.

public class CyDeviceUtils
{
    private static final String TAG = "CyDeviceUtils";

    public static String GetPackageVersionName()
    {
        Activity activity = CyUnityActivity.s_pGameActivity;
        try
        {
            String versionName = activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0 ).versionName;
            return versionName != null ? versionName : "";
        }
        catch ( PackageManager.NameNotFoundException | NullPointerException e )
        {
            CyDebug.e( TAG, e.getMessage(), e );
            return "";
        }
    }
}
