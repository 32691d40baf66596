// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserServiceObserve {
    private final List<Observer<List<NimUserInfo>>> updates = new ArrayList<>();

    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
        NIMClient.observe(updates, observer, register);
    }

    public void notifyUpdate(List<NimUserInfo> users) {
        NIMClient.fire(updates, users);
    }
}
