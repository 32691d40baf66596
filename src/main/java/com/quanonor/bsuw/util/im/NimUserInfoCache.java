package com.quanonor.bsuw.util.im;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户资料缓存：本地没有时从云信服务器获取
 */
public class NimUserInfoCache {

    private static final NimUserInfoCache instance = new NimUserInfoCache();
    private final Map<String, NimUserInfo> users = new HashMap<>();

    public static NimUserInfoCache getInstance() {
        return instance;
    }

    public void clear() {
        users.clear();
    }

    void update(List<NimUserInfo> list) {
        for (NimUserInfo user : list) {
            users.put(user.getAccount(), user);
        }
    }

    public NimUserInfo getUserInfo(String account) {
        NimUserInfo user = users.get(account);
        return user != null ? user : NIMClient.getService(UserService.class).getUserInfo(account);
    }

    public void getUserInfoFromRemote(String account, RequestCallback<NimUserInfo> callback) {
        getUserInfoFromRemote(Collections.singletonList(account), new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> list, Throwable exception) {
                if (callback == null) {
                    return;
                }
                if (code == ResponseCode.RES_SUCCESS && list != null && !list.isEmpty()) {
                    callback.onSuccess(list.get(0));
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }

    public void getUserInfoFromRemote(List<String> accounts, RequestCallback<List<NimUserInfo>> callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> list, Throwable exception) {
                if (list != null) {
                    update(list);
                }
                if (callback != null) {
                    if (code == ResponseCode.RES_SUCCESS) {
                        callback.onSuccess(list);
                    } else {
                        callback.onFailed(code);
                    }
                }
            }
        });
    }
}
