/*
 * Process-wide HTTP DNS front end that answers host lookups from a local cache and refreshes that
 * cache in the background. resolve() returns cached addresses at once and queues the host with
 * HostPrefetcher. handleResponse() takes the batch lookup result, keeps only records that have
 * addresses of the configured IP family, caches them and releases the pending domains. A session
 * id, regenerated on init and on each network switch, makes responses from an earlier session be
 * discarded. A network switch clears the cache and prefetch queue and starts a new session refresh
 * 500 ms later.
 */
package com.netease.nimlib.push.net.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.push.net.httpdns.callback.ResolveListener;
import com.netease.nimlib.push.net.httpdns.callback.ResultCallback;
import com.netease.nimlib.push.net.httpdns.core.DnsCache;
import com.netease.nimlib.push.net.httpdns.core.DnsConfig;
import com.netease.nimlib.push.net.httpdns.core.TaskExecutor;
import com.netease.nimlib.push.net.httpdns.log.DnsLogger;
import com.netease.nimlib.push.net.httpdns.model.DnsRecord;
import com.netease.nimlib.push.net.httpdns.model.DnsResponse;
import com.netease.nimlib.push.net.httpdns.network.NetworkSwitchHandler;
import com.netease.nimlib.push.net.httpdns.resolver.DnsResolver;
import com.netease.nimlib.push.net.httpdns.resolver.HostPrefetcher;
import com.netease.nimlib.push.net.httpdns.util.DeviceInfo;
import com.netease.nimlib.push.net.httpdns.util.DigestUtils;
import com.netease.nimlib.push.net.httpdns.util.NetworkMonitor;
import com.netease.nimlib.push.net.httpdns.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// httpdns 代理类
public class HttpDns {

    private static HttpDns instance;

    /**
     * Type in use before the latest switch; preloadCache uses it to pick which cached hosts to
     * re-resolve.
     */
    private String previousNetworkType = "";

    private String networkType = "";

    private ResolveListener listener;

    private Context appContext;

    /**
     * Static, so the first non-empty network type seen is only recorded and is not treated as a
     * switch.
     */
    private static boolean firstRun = true;

    /**
     * Lets preloadCache run once per network; onNetworkChanged resets it.
     */
    private static boolean preloaded = false;

    /**
     * Digest of device id plus current time, replaced by scheduleSessionRefresh; handleResponse
     * drops results whose id differs.
     */
    private String sessionId = "";

    private DnsConfig config;

    private NetworkMonitor networkMonitor;

    private HttpDns() {

    }

    public static HttpDns getInstance() {
        if (instance == null) {
            synchronized (HttpDns.class) {
                if (instance == null) {
                    instance = new HttpDns();
                }
            }
        }

        return instance;
    }

    /**
     * A null context returns before anything is set, so config stays null until getConfig fills in
     * a default. Otherwise it registers a network monitor and starts a session refresh with no
     * delay.
     */
    public void init(Context context, DnsConfig config) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        if (config != null) {
            this.config = config;
        } else {
            this.config = DnsConfig.Factory.createDefault();
        }

        // 注册网络状态监听
        networkMonitor = new NetworkMonitor();
        networkMonitor.register(context);

        scheduleSessionRefresh(0);
    }

    public void init(Context context) {
        init(context, DnsConfig.Factory.createDefault());
    }


    // 设置回调监听
    public void setListener(ResolveListener listener) {
        // Null is ignored, so a listener once set cannot be cleared here.
        if (listener != null) {
            this.listener = listener;
        }
    }

    public DnsConfig getConfig() {
        if (config == null)
            config = DnsConfig.Factory.createDefault();
        return config;
    }

    public Context getContext() {
        return appContext;
    }

    // 去做dns解析
    public List<String> resolve(String url, ResultCallback callback) {
        // Null when the URL has no hostname; prefetchIps later skips a null domain.
        String domain = extractDomain(url);

        final  String modifyDomain = domain;

        // Null unless a fresh, non-empty record is cached, so the first call for a host usually
        // gets null while the refresh queued next fills the cache for later calls. The refresh is
        // queued on every call; prefetchIps filters out hosts that need none.
        List<String> ipList = getCachedIps(domain);

        // 触发dns解析
        TaskExecutor.execute(() -> refreshDomain(modifyDomain));

        // 回调 此次获取到的ip列表
        if (callback != null) {
            callback.onResult(ipList);
        }

        return ipList;
    }

    // 刷新缓存
    private void refreshDomain(String domain) {
        prefetch(domain);
    }

    // 域名解析
    private void prefetch(String domain){
        List<String> list = new ArrayList<>();
        list.add(domain);
        prefetchIps(list);
    }

    /**
     * Null when the record is missing, has no addresses or has expired.
     */
    private List<String> getCachedIps(String domain) {
        DnsRecord record = getCachedRecord(domain);

        if (record != null) {
            return record.getIps();
        } else {
            return null;
        }
    }

    // 批量添加域名去做dns解析
    private void prefetchIps(List<String> domains) {

        if (domains == null || domains.isEmpty()) {
            return;
        }

        List<String> filterDomains = new ArrayList<>();

        int size = domains.size();

        for (int i = 0; i < size; i++) {

            String domain = domains.get(i);

            // Blank hosts are skipped.
            if (domain == null || TextUtils.isEmpty(domain.trim())) continue;

            // Hosts already in flight are skipped so the same domain is not requested twice.
            if (DnsCache.isPending(domain)) continue;

            DnsRecord record = DnsCache.get(domain);

            // Queued when absent or expired, or resolved but left with no addresses; a fresh
            // record with addresses, or one not yet resolved, is left alone.
            if (record == null || record.isExpired()) {
                filterDomains.add(domain);
            } else if (record.isResolved()) {
                if (record.getIps() == null || record.getIps().isEmpty()) {
                    filterDomains.add(domain);
                }
            }
        }

        HostPrefetcher.getInstance().enqueue(filterDomains);
    }

    // 获取缓存在本地的ip列表
    private DnsRecord getCachedRecord(String host) {

        DnsRecord dnsRecord = DnsCache.get(host);

        // An empty address list counts as a miss, the same as no record.
        if (dnsRecord == null || dnsRecord.getIps() == null || dnsRecord.getIps().isEmpty()) {
            return null;
        }

        boolean expires = dnsRecord.isExpired();

        DnsLogger.info("getIpFromCache isExpires : " + expires);

        if (expires) {
            return null;
        }

        // Hits are counted only for hosts the config matches.
        if (config.matchesHost(host)) {
            dnsRecord.onCacheHit();
        }

        return dnsRecord;
    }

    /**
     * 处理解析HttpDns结果
     */
    public void handleResponse(List<String> domains, String sessionId) {
        if (domains == null || domains.isEmpty()) {
            return;
        }

        // The lookup runs before the session check, so a request is made even when its result is
        // then discarded.
        DnsResponse dnsResponse = DnsResolver.getInstance().resolve(domains, listener);

        // The session changed while this request was in flight, so its answer belongs to an old
        // network.
        if (!TextUtils.equals(this.sessionId, sessionId)) {
            DnsLogger.info("HttpDns /d：" + " session has changed!");

            // Every exit path calls complete so the domains lose their pending mark and can be
            // requested again.
            HostPrefetcher.getInstance().complete(domains);

            return;
        }

        if (dnsResponse == null) {

            HostPrefetcher.getInstance().complete(domains);

            return;
        }

        String result = dnsResponse.getBody();

        DnsLogger.info("HttpDns /d response: " + " " + result);

        List<DnsRecord> list = DnsRecord.parseList(result);

        Map<String, List<String>> map = new HashMap<>(8);

        if (list != null && !list.isEmpty()) {
            for (final DnsRecord record : list) {
                if (record == null) continue;

                int count = countIpsForType(record);

                // A record with no usable addresses for the current IP type is evicted instead of
                // being cached empty.
                if (count == 0) {
                    DnsCache.remove(record.getHost());

                    continue;
                }

                // Async records are cached on the executor and handed to NetworkSwitchHandler
                // without going through applyIpType; other records have their address list chosen
                // by IP type before caching.
                if (record.isAsync()) {
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            cacheRecord(record);
                            NetworkSwitchHandler.getInstance().handle(record);
                        }
                    });
                } else {
                    applyIpType(record);
                }

                // For async records the map carries the addresses as parsed, since applyIpType is
                // not applied to them.
                map.put(record.getHost(), record.getIps());
            }

            HostPrefetcher.getInstance().complete(domains);

            if (listener != null) {
                listener.onResolved(dnsResponse.getRequestUrl(), domains.toString(), dnsResponse.getStatus(), result, map);
            }
        } else {
            HostPrefetcher.getInstance().complete(domains);
        }
    }

    private int countIpsForType(DnsRecord record) {

        // Type 1 counts IPv4, 2 IPv6, 3 both; for a record with 2 IPv4 and 1 IPv6 address, type 3
        // gives 3, type 2 gives 1, and any other type gives 0, which evicts the record.
        int type = DnsResolver.getInstance().getIpType();

        int ipv4Size = record.getIpv4List() == null ? 0 : record.getIpv4List().size();
        int ipv6Size = record.getIpv6List() == null ? 0 : record.getIpv6List().size();

        switch (type) {
            case 1:
                return ipv4Size;
            case 2:
                return ipv6Size;
            case 3:
                return ipv4Size + ipv6Size;
            default:
                return 0;
        }
    }

    private void applyIpType(DnsRecord record) {
        if (record == null || TextUtils.isEmpty(record.getHost())) {
            return;
        }

        int type = DnsResolver.getInstance().getIpType();

        switch (type) {
            case 1:
                record.setIps(record.getIpv4List());

                break;
            case 2:
                record.setIps(record.getIpv6List());

                break;
            case 3:
                // With both families enabled, the preferred type decides which family is added to
                // the list first.
                if (TextUtils.equals(record.getPreferredType(), "ipv6")) {
                    record.addIpv6Ips();
                    record.addIpv4Ips();
                } else {
                    record.addIpv4Ips();
                    record.addIpv6Ips();
                }

                break;
        }

        // Marked resolved before caching, so prefetchIps re-queues it only once it expires or
        // loses its addresses.
        record.setResolved(true);

        cacheRecord(record);
    }

    // 生成新的会话并延时刷新解析
    private void scheduleSessionRefresh(final long delayMs) {
        // 检查当前网络状态
        if (NetworkUtils.isDisconnected()) {
            // Offline, no new session is created and the previous id stays in place.
            return;
        }

        // A new id is set before the refresh is scheduled, so answers to any earlier session fail
        // the check in handleResponse.
        sessionId = DigestUtils.digest(DeviceInfo.getDeviceId() + System.currentTimeMillis());

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A one-shot Timer fires after delayMs and cancels itself once the refresh is
                // issued. It reads the sessionId field when it fires, so a newer session created
                // meanwhile is the one sent.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        DnsResolver.getInstance().refresh(listener, sessionId);
                        timer.cancel();
                    }
                }, delayMs);
            }
        });
    }

    private void cacheRecord(DnsRecord record) {
        if (record == null || TextUtils.isEmpty(record.getHost())) {
            return;
        }

        // The cache receives a new DnsRecord built from the given one, not the given instance.
        DnsRecord localCopy = new DnsRecord(record);

        DnsCache.put(localCopy.getHost(), localCopy);
    }

    // 网络发生变化
    public void onNetworkChanged() {

        String networkName = NetworkUtils.getNetworkType();

        // An empty type name is ignored, so networkType keeps the last non-empty value.
        if (TextUtils.isEmpty(networkName)) return;

        if (!networkName.equals(networkType)) {
            if (firstRun) {

                firstRun = false;

                networkType = networkName;

            } else {

                DnsLogger.info("networkType : " + networkName + "  preNetworkType : " + networkType);

                previousNetworkType = networkType;

                networkType = networkName;

                // Notify with the old type, drop queued prefetches and every cached record, allow
                // preloadCache again, then start a new session after 500 ms.
                notifyNetworkChanged(previousNetworkType);

                HostPrefetcher.getInstance().clear();

                preloaded = false;

                DnsCache.clear();

                scheduleSessionRefresh(500);
            }
        }
    }

    private void notifyNetworkChanged(String networkType) {
        if (!firstRun) {
            // 处理网络切换
            NetworkSwitchHandler.getInstance().handleNetworkChange(networkType);
        }
    }

    public void preloadCache() {
        if (preloaded) return;

        preloaded = true;

        // Takes the hosts DnsCache lists for the previous network type; flush sends the queue at
        // once.
        List<String> map = DnsCache.getHosts(previousNetworkType);

        HostPrefetcher.getInstance().enqueue(map);

        HostPrefetcher.getInstance().flush();
    }

    // 从给定的url中提取domain
    private String extractDomain(String url) {
        if (TextUtils.isEmpty(url)) return null;

        String regex = "[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+\\.?";

        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(url);

        boolean res = matcher.find();

        if (!res) {
            DnsLogger.warn(url + ": url not match!");

            return null;
        }

        String modifiedUrl = matcher.group();

        if (modifiedUrl.contains("http://")) {
            modifiedUrl = modifiedUrl.replace("http://", "");
        }

        if (modifiedUrl.contains("https://")) {
            modifiedUrl = modifiedUrl.replace("https://", "");
        }

        DnsLogger.warn("modifyDomain:" + modifiedUrl);

        return modifiedUrl;
    }

    public String getSessionId() {
        return sessionId;
    }
}
