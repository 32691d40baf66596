// Stand-in for Tencent Bugly's CrashReport (the served build loads a native crash handler): written from
// the app's calls. Crash reporting is an outside service: this only remembers that it was set up.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String appId;

    /**
     * Installs no handler, unlike Bugly.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
    }

    public static boolean isInitialized() {
        return appId != null;
    }
}
