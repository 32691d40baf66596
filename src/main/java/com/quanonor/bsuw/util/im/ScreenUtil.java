package com.quanonor.bsuw.util.im;

import android.content.Context;

public class ScreenUtil {

    public static int screenWidth;

    public static void init(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }
}
