package com.quanonor.bsuw.home.im.util;

import android.os.SystemClock;

/**
 * 防止连续点击
 */
public class NoDoubleClickUtils {

    private static final int SPACE_TIME = 500;
    private static long lastClickTime;

    /** 距上次点击不到 SPACE_TIME 毫秒时返回 true */
    public static synchronized boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean doubleClick = lastClickTime != 0 && now - lastClickTime < SPACE_TIME;
        lastClickTime = now;
        return doubleClick;
    }
}
