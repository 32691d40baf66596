// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

public class AuthServiceObserver {
    private final List<Observer<StatusCode>> online = new ArrayList<>();

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NIMClient.observe(online, observer, register);
    }

    public void notifyStatus(StatusCode code) {
        NIMClient.fire(online, code);
    }
}
