// Stand-in for NetEase NIM SDK internals (not served), only what the project's HttpDns override calls, directly or through one another.
package com.netease.nimlib.push.net.httpdns.network;

import com.netease.nimlib.push.net.httpdns.log.DnsLogger;
import com.netease.nimlib.push.net.httpdns.model.DnsRecord;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// 记下每个域名当前可用的 ip；网络切换后作废
public class NetworkSwitchHandler {

    private static final NetworkSwitchHandler instance = new NetworkSwitchHandler();
    private final Map<String, List<String>> current = new ConcurrentHashMap<>();

    public static NetworkSwitchHandler getInstance() {
        return instance;
    }

    public void handle(DnsRecord record) {
        current.put(record.getHost(), record.getIps());
    }

    public void handleNetworkChange(String previousNetworkType) {
        DnsLogger.info("network changed from " + previousNetworkType + ", " + current.size() + " hosts to resolve again");
        current.clear();
    }
}
