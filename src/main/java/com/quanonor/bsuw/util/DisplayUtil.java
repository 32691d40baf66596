package com.quanonor.bsuw.util;

import android.content.Context;

/**
 * dp/sp 与 px 换算
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5, which is
        // 5px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2sp(Context context, float px) {
        // scaledDensity includes the user's font size setting, so the result changes when that
        // setting does.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
