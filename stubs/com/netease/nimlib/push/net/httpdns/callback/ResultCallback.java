// Stand-in for NetEase NIM SDK internals (not served), only what the project's HttpDns override calls, directly or through one another.
package com.netease.nimlib.push.net.httpdns.callback;

import java.util.List;

// 缓存里该域名的 ip（没有时为 null）
public interface ResultCallback {
    void onResult(List<String> ips);
}
