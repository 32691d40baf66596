// Stand-in for NetEase NIM SDK internals (not served), only what the project's HttpDns override calls, directly or through one another.
package com.netease.nimlib.push.net.httpdns.callback;

import java.util.List;
import java.util.Map;

// 一批域名解析完成：请求地址、域名、状态码、原始结果、每个域名的 ip
public interface ResolveListener {
    void onResolved(String requestUrl, String hosts, int status, String body, Map<String, List<String>> ips);
}
