// Stand-in for NetEase NIM SDK internals (not served), only what the project's HttpDns override calls, directly or through one another.
package com.netease.nimlib.push.net.httpdns.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.netease.nimlib.push.net.httpdns.HttpDns;

// 网络变化时通知 HttpDns
public class NetworkMonitor extends BroadcastReceiver {

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        HttpDns.getInstance().onNetworkChanged();
    }
}
