package com.quanonor.bsuw.base;

import android.app.Application;
import android.content.Context;

import com.quanonor.bsuw.util.AppConstants;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.NameCaches;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.util.im.ScreenUtil;
import com.tencent.mmkv.MMKV;

public class MyApplication extends Application {

    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        MMKV.initialize(this);
        CacheUtils.getInstance().init(this);
        NameCaches.load(this);
        DemoCache.setContext(this);
        ScreenUtil.init(this);
        // 隐私政策同意之前不会初始化任何 SDK
        AppConstants.InitialSdk(this);
    }
}
