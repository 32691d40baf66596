// Stand-in for NetEase NIM SDK internals (not served), only what the project's HttpDns override calls, directly or through one another.
package com.netease.nimlib.push.net.httpdns.model;

// 一次解析请求的回应
public class DnsResponse {

    private final String requestUrl;
    private final int status;
    private final String body;

    public DnsResponse(String requestUrl, int status, String body) {
        this.requestUrl = requestUrl;
        this.status = status;
        this.body = body;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }
}
