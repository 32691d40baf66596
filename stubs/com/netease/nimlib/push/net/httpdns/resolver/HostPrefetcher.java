// Stand-in for NetEase NIM SDK internals (not served), only what the project's HttpDns override calls, directly or through one another.
package com.netease.nimlib.push.net.httpdns.resolver;

import com.netease.nimlib.push.net.httpdns.HttpDns;
import com.netease.nimlib.push.net.httpdns.core.DnsCache;
import com.netease.nimlib.push.net.httpdns.core.TaskExecutor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// 待解析的域名队列：入队即标为解析中，flush 时整批交给 HttpDns 在后台解析
public class HostPrefetcher {

    private static final HostPrefetcher instance = new HostPrefetcher();
    private final Set<String> queue = new LinkedHashSet<>();

    public static HostPrefetcher getInstance() {
        return instance;
    }

    public synchronized void enqueue(List<String> hosts) {
        if (hosts == null || hosts.isEmpty()) {
            return;
        }
        queue.addAll(hosts);
        DnsCache.setPending(hosts, true);
        flush();
    }

    public synchronized void flush() {
        if (queue.isEmpty()) {
            return;
        }
        List<String> batch = new ArrayList<>(queue);
        queue.clear();
        String session = HttpDns.getInstance().getSessionId();
        TaskExecutor.execute(() -> HttpDns.getInstance().handleResponse(batch, session));
    }

    public synchronized void complete(List<String> hosts) {
        DnsCache.setPending(hosts, false);
    }

    public synchronized void clear() {
        DnsCache.setPending(new ArrayList<>(queue), false);
        queue.clear();
    }
}
