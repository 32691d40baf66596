package com.quanonor.bsuw.util;

/**
 * 按区号校验手机号格式
 */
public class MobileUtils {

    public static boolean isMobileForArea(String areaCode, String mobile) {
        if (mobile == null) {
            return false;
        }
        switch (areaCode.replace("+", "")) {
            case "852":
            case "853":
                return mobile.matches("[5-9]\\d{7}");
            case "886":
                return mobile.matches("0?9\\d{8}");
            default:
                return mobile.matches("1[3-9]\\d{9}");
        }
    }
}
