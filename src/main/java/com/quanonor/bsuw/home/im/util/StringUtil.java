package com.quanonor.bsuw.home.im.util;

import java.util.Locale;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** 全为数字 */
    public static boolean isNumber(String s) {
        return s != null && s.matches("\\d+");
    }

    /** 两位小数的金额 */
    public static String formatMoney(double money) {
        return String.format(Locale.US, "%.2f", money);
    }

    public static String removeBlanks(String s) {
        return s == null ? "" : s.replaceAll("\\s", "");
    }
}
