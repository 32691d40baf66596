package com.quanonor.bsuw.home.im.util;

import android.content.Context;

import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.util.im.ScreenUtil;

/**
 * 聊天界面组件初始化
 */
public class NimKitImpl {

    public static void init(Context context) {
        DemoCache.setContext(context);
        ScreenUtil.init(context);
    }
}
