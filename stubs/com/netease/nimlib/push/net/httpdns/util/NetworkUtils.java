// Stand-in for NetEase NIM SDK internals (not served), only what the project's HttpDns override calls, directly or through one another.
package com.netease.nimlib.push.net.httpdns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.nimlib.push.net.httpdns.HttpDns;

public class NetworkUtils {

    private static NetworkInfo active() {
        Context context = HttpDns.getInstance().getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isDisconnected() {
        NetworkInfo info = active();
        return info == null || !info.isConnected();
    }

    // 当前网络类型名（如 WIFI、MOBILE），无网络时为空串
    public static String getNetworkType() {
        NetworkInfo info = active();
        return info == null || !info.isConnected() ? "" : info.getTypeName();
    }
}
