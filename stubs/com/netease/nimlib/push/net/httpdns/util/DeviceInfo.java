// Stand-in for NetEase NIM SDK internals (not served), only what the project's HttpDns override calls, directly or through one another.
package com.netease.nimlib.push.net.httpdns.util;

import java.security.SecureRandom;

// 本进程的设备标识（用来生成会话 id）
public class DeviceInfo {

    private static final long deviceId = new SecureRandom().nextLong();

    public static long getDeviceId() {
        return deviceId;
    }
}
