// Stand-in for NetEase NIM SDK internals (not served), only what the project's HttpDns override calls, directly or through one another.
package com.netease.nimlib.push.net.httpdns.resolver;

import com.netease.nimlib.push.net.httpdns.HttpDns;
import com.netease.nimlib.push.net.httpdns.callback.ResolveListener;
import com.netease.nimlib.push.net.httpdns.core.DnsCache;
import com.netease.nimlib.push.net.httpdns.model.DnsResponse;
import com.netease.nimlib.push.net.httpdns.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.List;

/**
 * 解析一批域名（没有 httpdns 服务器可用：用系统解析），结果体与 DnsRecord.parseList 读的格式相同
 */
public class DnsResolver {

    private static final DnsResolver instance = new DnsResolver();

    public static DnsResolver getInstance() {
        return instance;
    }

    // 1 只用 ipv4，2 只用 ipv6，3 两者都用
    public int getIpType() {
        return 1;
    }

    public DnsResponse resolve(List<String> hosts, ResolveListener listener) {
        JSONArray dns = new JSONArray();
        try {
            for (String host : hosts) {
                JSONArray v4 = new JSONArray(), v6 = new JSONArray();
                try {
                    for (InetAddress a : InetAddress.getAllByName(host)) {
                        (a instanceof Inet6Address ? v6 : v4).put(a.getHostAddress());
                    }
                } catch (Exception ignored) {
                }
                dns.put(new JSONObject().put("host", host).put("ipv4", v4).put("ipv6", v6).put("ttl", 60));
            }
            return new DnsResponse("dns://system/" + hosts, 200, new JSONObject().put("dns", dns).toString());
        } catch (Exception e) {
            return null;
        }
    }

    // 新会话：重新解析已缓存的域名
    public void refresh(ResolveListener listener, String sessionId) {
        List<String> hosts = DnsCache.getHosts(NetworkUtils.getNetworkType());
        if (!hosts.isEmpty()) {
            HttpDns.getInstance().handleResponse(hosts, sessionId);
        }
    }
}
