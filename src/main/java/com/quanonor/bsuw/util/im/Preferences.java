package com.quanonor.bsuw.util.im;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存云信登录帐号与 token，供下次启动自动登录
 */
public class Preferences {

    /**
     * Both values sit in the "Demo" preferences file under these keys.
     */
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public static void saveUserAccount(String account) {
        // apply updates memory at once and writes to disk later, so an immediate getUserAccount
        // already sees the new value.
        getSharedPreferences().edit().putString(KEY_USER_ACCOUNT, account).apply();
    }

    public static String getUserAccount() {
        // null until an account has been saved.
        return getSharedPreferences().getString(KEY_USER_ACCOUNT, null);
    }

    public static void saveUserToken(String token) {
        getSharedPreferences().edit().putString(KEY_USER_TOKEN, token).apply();
    }

    public static String getUserToken() {
        // null until a token has been saved.
        return getSharedPreferences().getString(KEY_USER_TOKEN, null);
    }

    static SharedPreferences getSharedPreferences() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return DemoCache.getContext().getSharedPreferences("Demo", Context.MODE_PRIVATE);
    }
}
