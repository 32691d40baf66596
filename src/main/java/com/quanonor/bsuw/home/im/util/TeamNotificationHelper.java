package com.quanonor.bsuw.home.im.util;

import android.text.TextUtils;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.util.im.NimUserInfoCache;

/**
 * 群成员显示名
 */
public class TeamNotificationHelper {

    public static String getTeamMemberDisplayName(String tid, String account) {
        if (account == null) {
            return "";
        }
        if (account.equals(DemoCache.getAccount())) {
            return "我";
        }
        NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
        return user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : account;
    }
}
