// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** User records, one per account: created at first sign-in, filled in by updateUserInfo. */
public class UserService {
    private final Map<String, NimUserInfo> users = new HashMap<>();

    public NimUserInfo getUserInfo(String account) {
        return users.get(account);
    }

    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        for (String account : accounts) {
            NimUserInfo info = users.get(account);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        return NIMClient.ok(getUserInfoList(accounts));
    }

    /** Updates the signed-in account's own record. */
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        String me = NIMClient.account();
        if (me == null) {
            return NIMClient.fail(ResponseCode.RES_FORBIDDEN);
        }
        updateUserInfo(me, fields);
        return NIMClient.ok(null);
    }

    /** Stand-in plumbing: what the app server does through the NIM server API (any account). */
    public void updateUserInfo(String account, Map<UserInfoFieldEnum, Object> fields) {
        NimUserInfo info = ensure(account);
        info.update(fields);
        NIMClient.getService(UserServiceObserve.class).notifyUpdate(Collections.singletonList(info));
    }

    public NimUserInfo ensure(String account) {
        NimUserInfo info = users.get(account);
        if (info == null) {
            info = new NimUserInfo(account);
            users.put(account, info);
        }
        return info;
    }
}
