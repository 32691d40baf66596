package com.quanonor.bsuw.util.im;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友数据缓存（数据来自云信 FriendService）
 */
public class FriendDataCache {

    private static final FriendDataCache instance = new FriendDataCache();
    private FriendChangListener friendChangListener;

    public interface FriendChangListener {
        void onFriendChangListener();

        void onFriendDeleteListener(List<String> list);
    }

    private FriendDataCache() {
        // 云信好友变化（添加、备注、删除）通知当前监听者
        NIMClient.getService(FriendServiceObserve.class).observeFriendChangedNotify(notify -> {
            if (friendChangListener == null) {
                return;
            }
            if (!notify.getAddedOrUpdatedFriends().isEmpty()) {
                friendChangListener.onFriendChangListener();
            }
            if (!notify.getDeletedFriends().isEmpty()) {
                friendChangListener.onFriendDeleteListener(notify.getDeletedFriends());
            }
        }, true);
    }

    public static FriendDataCache getInstance() {
        return instance;
    }

    public void setFriendChangListener(FriendChangListener friendChangListener) {
        this.friendChangListener = friendChangListener;
    }

    public void clear() {
        friendChangListener = null;
    }

    public Friend getFriendByAccount(String account) {
        for (Friend friend : NIMClient.getService(FriendService.class).getFriends()) {
            if (friend.getAccount().equals(account)) {
                return friend;
            }
        }
        return null;
    }

    public List<String> getMyFriendAccounts() {
        List<String> accounts = new ArrayList<>();
        for (Friend friend : NIMClient.getService(FriendService.class).getFriends()) {
            accounts.add(friend.getAccount());
        }
        return accounts;
    }
}
