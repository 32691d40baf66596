package com.quanonor.bsuw.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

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
        // Static application context, set before any helper below is initialised.
        mContext = this;
        MMKV.initialize(this);
        CacheUtils.getInstance().init(this);
        NameCaches.load(this);
        DemoCache.setContext(this);
        ScreenUtil.init(this);
        // 隐私政策同意之前不会初始化任何 SDK
        AppConstants.InitialSdk(this);
        // 设置里选的字体大小（FontSizeActivity 存的 MMKV textsize）用于此后打开的每个页面
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                // Font scale chosen in settings; 1.0 when nothing has been saved.
                float scale = MMKV.defaultMMKV().decodeFloat("textsize", 1.0f);
                Resources res = activity.getResources();
                Configuration config = res.getConfiguration();
                // The configuration is updated only when the scale differs, so most activity
                // starts skip the update.
                if (config.fontScale != scale) {
                    config.fontScale = scale;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // onActivityPreCreated is only called on Android 10 (Q) and later. On older
                // versions the same update runs here, after the activity's own onCreate.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    onActivityPreCreated(activity, savedInstanceState);
                }
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }
}
