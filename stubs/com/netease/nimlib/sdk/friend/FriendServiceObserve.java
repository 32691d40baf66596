// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;

import java.util.ArrayList;
import java.util.List;

/** Tells the signed-in account when its friends change (added, alias updated, deleted), by it or by the other side. */
public class FriendServiceObserve {
    private final List<Observer<FriendChangedNotify>> changes = new ArrayList<>();

    public void observeFriendChangedNotify(Observer<FriendChangedNotify> observer, boolean register) {
        NIMClient.observe(changes, observer, register);
    }

    /** Stand-in plumbing: owner's friends changed; told when owner is the signed-in account as the callback runs. */
    public void notifyChanged(String owner, FriendChangedNotify notify) {
        NIMClient.post(() -> {
            if (owner.equals(NIMClient.account())) {
                for (Observer<FriendChangedNotify> o : new ArrayList<>(changes)) {
                    o.onEvent(notify);
                }
            }
        });
    }
}
