package com.netease.nimlib.push.net.httpdns.log;

import android.util.Log;

public class DnsLogger {

    private static final String TAG = "HttpDns";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
