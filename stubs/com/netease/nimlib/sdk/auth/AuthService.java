// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.uinfo.UserService;

/** Sign-in kept plain: any non-empty account and token is accepted and becomes the current account. */
public class AuthService {
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return NIMClient.fail(ResponseCode.RES_FORBIDDEN);
        }
        NIMClient.setLogin(info.getAccount(), StatusCode.LOGINED);
        NIMClient.getService(UserService.class).ensure(info.getAccount());
        NIMClient.getService(AuthServiceObserver.class).notifyStatus(StatusCode.LOGINED);
        return NIMClient.ok(info);
    }

    public void logout() {
        NIMClient.setLogin(null, StatusCode.UNLOGIN);
        NIMClient.getService(AuthServiceObserver.class).notifyStatus(StatusCode.UNLOGIN);
    }
}
