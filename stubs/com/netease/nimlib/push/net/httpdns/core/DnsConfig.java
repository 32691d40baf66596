// Stand-in for NetEase NIM SDK internals (not served), only what the project's HttpDns override calls, directly or through one another.
package com.netease.nimlib.push.net.httpdns.core;

import java.util.ArrayList;
import java.util.List;

// 哪些域名走 httpdns 缓存统计（空表示全部）
public class DnsConfig {

    private final List<String> hosts = new ArrayList<>();

    public boolean matchesHost(String host) {
        return hosts.isEmpty() || hosts.contains(host);
    }

    public static class Factory {
        public static DnsConfig createDefault() {
            return new DnsConfig();
        }
    }
}
