package com.quanonor.bsuw.V3util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：发布快讯时记录的"今天"（一台设备一天只能发一次快讯）
 */
public class TimeUtils {

    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
