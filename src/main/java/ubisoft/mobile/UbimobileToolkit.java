package ubisoft.mobile;

import android.os.Build;

import java.io.File;

public class UbimobileToolkit
{
    // the User-Agent of requests whose caller sets none
    public static String ubisoftUserAgent()
    {
        return "UbimobileToolkit (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }

    // an existing, writable directory for temporary files (the app's cache directory on Android)
    public static String getTempDirectory()
    {
        File directory = new File(System.getProperty("java.io.tmpdir"));
        directory.mkdirs();
        return directory.getAbsolutePath();
    }
}
