// Stand-in for NetEase NIM SDK internals (not served), only what the project's HttpDns override calls, directly or through one another.
package com.netease.nimlib.push.net.httpdns.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个域名的解析结果：{"host":..,"ipv4":[..],"ipv6":[..],"ttl":秒,"prefer":"ipv4|ipv6","async":bool}
 */
public class DnsRecord {

    private String host;
    private List<String> ips = new ArrayList<>();
    private List<String> ipv4List = new ArrayList<>();
    private List<String> ipv6List = new ArrayList<>();
    private String preferredType;
    private long expiresAt;
    private boolean resolved;
    private boolean async;
    private int hits;

    public DnsRecord() {
    }

    public DnsRecord(DnsRecord other) {
        host = other.host;
        ips = new ArrayList<>(other.ips);
        ipv4List = new ArrayList<>(other.ipv4List);
        ipv6List = new ArrayList<>(other.ipv6List);
        preferredType = other.preferredType;
        expiresAt = other.expiresAt;
        resolved = other.resolved;
        async = other.async;
        hits = other.hits;
    }

    // 解析 {"dns":[记录...]}，格式不对时为空表
    public static List<DnsRecord> parseList(String body) {
        List<DnsRecord> list = new ArrayList<>();
        try {
            JSONArray dns = new JSONObject(body).getJSONArray("dns");
            for (int i = 0; i < dns.length(); i++) {
                JSONObject o = dns.getJSONObject(i);
                DnsRecord r = new DnsRecord();
                r.host = o.getString("host");
                r.ipv4List = strings(o.optJSONArray("ipv4"));
                r.ipv6List = strings(o.optJSONArray("ipv6"));
                r.preferredType = o.optString("prefer", "ipv4");
                r.async = o.optBoolean("async", false);
                r.expiresAt = System.currentTimeMillis() + o.optLong("ttl", 60) * 1000;
                list.add(r);
            }
        } catch (Exception e) {
            list.clear();
        }
        return list;
    }

    private static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return out;
    }

    public void addIpv4Ips() {
        ips.addAll(ipv4List);
    }

    public void addIpv6Ips() {
        ips.addAll(ipv6List);
    }

    public void onCacheHit() {
        hits++;
    }

    public String getHost() {
        return host;
    }

    public List<String> getIps() {
        return ips;
    }

    public void setIps(List<String> ips) {
        this.ips = ips == null ? new ArrayList<>() : new ArrayList<>(ips);
    }

    public List<String> getIpv4List() {
        return ipv4List;
    }

    public List<String> getIpv6List() {
        return ipv6List;
    }

    public String getPreferredType() {
        return preferredType;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public boolean isAsync() {
        return async;
    }
}
