package com.quanonor.bsuw.V3util;

/**
 * 数字显示：一万以上显示为 x.xw
 */
public class NumberUtils {

    public static String switchNumber(long number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        long tenth = number / 1000;
        return tenth % 10 == 0 ? (tenth / 10) + "w" : (tenth / 10) + "." + (tenth % 10) + "w";
    }
}
