package com.quanonor.bsuw.util.im;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

/**
 * 云信初始化后的监听注册：用户资料变更时刷新缓存
 */
public class NIMInitManager {

    private static final NIMInitManager instance = new NIMInitManager();
    private final Observer<List<NimUserInfo>> userInfoObserver = users -> NimUserInfoCache.getInstance().update(users);

    public static NIMInitManager getInstance() {
        return instance;
    }

    public void init(boolean register) {
        NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(userInfoObserver, register);
    }
}
