package co.mellevel.lib.stat.util;

import android.content.Context;

public class AppVersion {
    /**
     * The package's versionCode, or 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // versionCode is the int form; API 28 and later also offer getLongVersionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
