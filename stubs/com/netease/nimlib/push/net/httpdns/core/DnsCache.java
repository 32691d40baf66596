// Stand-in for NetEase NIM SDK internals (not served), only what the project's HttpDns override calls, directly or through one another.
package com.netease.nimlib.push.net.httpdns.core;

import com.netease.nimlib.push.net.httpdns.model.DnsRecord;
import com.netease.nimlib.push.net.httpdns.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// 解析结果缓存（按域名），以及正在解析中的域名
public class DnsCache {

    private static final Map<String, DnsRecord> records = new ConcurrentHashMap<>();
    private static final Map<String, String> networks = new ConcurrentHashMap<>();
    private static final Set<String> pending = ConcurrentHashMap.newKeySet();

    public static DnsRecord get(String host) {
        return host == null ? null : records.get(host);
    }

    public static void put(String host, DnsRecord record) {
        records.put(host, record);
        networks.put(host, NetworkUtils.getNetworkType());
    }

    public static void remove(String host) {
        if (host != null) {
            records.remove(host);
            networks.remove(host);
        }
    }

    public static void clear() {
        records.clear();
        networks.clear();
    }

    // 在该网络下解析过的域名
    public static List<String> getHosts(String networkType) {
        List<String> hosts = new ArrayList<>();
        for (Map.Entry<String, String> e : networks.entrySet()) {
            if (e.getValue().equals(networkType)) {
                hosts.add(e.getKey());
            }
        }
        return hosts;
    }

    public static boolean isPending(String host) {
        return pending.contains(host);
    }

    public static void setPending(List<String> hosts, boolean isPending) {
        if (isPending) {
            pending.addAll(hosts);
        } else {
            pending.removeAll(hosts);
        }
    }
}
