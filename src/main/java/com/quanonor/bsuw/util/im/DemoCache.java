package com.quanonor.bsuw.util.im;

import android.content.Context;

/**
 * 当前登录的云信帐号与应用 Context
 */
public class DemoCache {

    private static Context context;
    private static String account;

    public static void clear() {
        account = null;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        DemoCache.context = context.getApplicationContext();
    }
}
