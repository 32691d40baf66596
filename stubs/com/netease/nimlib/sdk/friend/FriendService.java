// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Friends (both sides at once) and black lists per account; requests and answers go as system messages. */
public class FriendService {
    private final Map<String, Map<String, Friend>> friends = new HashMap<>();
    private final Map<String, List<String>> blackLists = new HashMap<>();

    public InvocationFuture<Void> addFriend(AddFriendData data) {
        String me = NIMClient.account();
        String to = data.getAccount();
        if (me == null || to == null || to.equals(me) || blocks(to, me)) {
            return NIMClient.fail(ResponseCode.RES_FORBIDDEN);
        }
        boolean direct = data.getVerifyType() == VerifyType.DIRECT_ADD;
        if (direct) {
            link(me, to, true);
        }
        notify(to, direct ? AddFriendNotify.Event.RECV_ADD_FRIEND_DIRECT
                : AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST, data.getMsg());
        return NIMClient.ok(null);
    }

    /** Answers a pending request from account; the requester gets the answer as a system message. */
    public InvocationFuture<Void> ackAddFriendRequest(String account, boolean agree) {
        String me = NIMClient.account();
        boolean pending = false;
        for (SystemMessage m : NIMClient.getService(SystemMessageService.class).inbox(me)) {
            pending |= m.getType() == SystemMessageType.AddFriend && account.equals(m.getFromAccount())
                    && m.getAttachObject() instanceof AddFriendNotify
                    && ((AddFriendNotify) m.getAttachObject()).getEvent() == AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST;
        }
        if (!pending) {
            return NIMClient.fail(ResponseCode.RES_NOT_FOUND);
        }
        if (agree) {
            link(me, account, true);
        }
        notify(account, agree ? AddFriendNotify.Event.RECV_AGREE_ADD_FRIEND : AddFriendNotify.Event.RECV_REJECT_ADD_FRIEND, null);
        return NIMClient.ok(null);
    }

    public InvocationFuture<Void> deleteFriend(String account) {
        String me = NIMClient.account();
        if (!isMyFriend(account)) {
            return NIMClient.fail(ResponseCode.RES_NOT_FOUND);
        }
        link(me, account, false);
        return NIMClient.ok(null);
    }

    public boolean isMyFriend(String account) {
        return mine(friends, NIMClient.account(), new LinkedHashMap<>()).containsKey(account);
    }

    public List<Friend> getFriends() {
        return new ArrayList<>(mine(friends, NIMClient.account(), new LinkedHashMap<>()).values());
    }

    public InvocationFuture<Void> updateFriendFields(String account, Map<FriendFieldEnum, Object> fields) {
        Friend friend = mine(friends, NIMClient.account(), new LinkedHashMap<>()).get(account);
        if (friend == null) {
            return NIMClient.fail(ResponseCode.RES_NOT_FOUND);
        }
        if (fields.containsKey(FriendFieldEnum.ALIAS)) {
            Object alias = fields.get(FriendFieldEnum.ALIAS);
            friend.setAlias(alias == null ? null : alias.toString());
            changed(NIMClient.account(), friend, null);
        }
        return NIMClient.ok(null);
    }

    public InvocationFuture<Void> addToBlackList(String account) {
        List<String> list = mine(blackLists, NIMClient.account(), new ArrayList<>());
        if (!list.contains(account)) {
            list.add(account);
        }
        return NIMClient.ok(null);
    }

    public InvocationFuture<Void> removeFromBlackList(String account) {
        mine(blackLists, NIMClient.account(), new ArrayList<>()).remove(account);
        return NIMClient.ok(null);
    }

    public List<String> getBlackList() {
        return new ArrayList<>(mine(blackLists, NIMClient.account(), new ArrayList<>()));
    }

    // ---- stand-in plumbing ----

    /** What the app server does through the NIM server API: owner's black list, any account. */
    public void setBlack(String owner, String account, boolean black) {
        List<String> list = mine(blackLists, owner, new ArrayList<>());
        list.remove(account);
        if (black) {
            list.add(account);
        }
    }

    /** Whether owner has account on its black list. */
    public boolean blocks(String owner, String account) {
        List<String> list = blackLists.get(owner);
        return list != null && list.contains(account);
    }

    private void link(String a, String b, boolean on) {
        Map<String, Friend> ofA = mine(friends, a, new LinkedHashMap<>());
        Map<String, Friend> ofB = mine(friends, b, new LinkedHashMap<>());
        boolean changed;
        if (on) {
            changed = ofA.putIfAbsent(b, new Friend(b)) == null | ofB.putIfAbsent(a, new Friend(a)) == null;
        } else {
            changed = ofA.remove(b) != null | ofB.remove(a) != null;
        }
        if (changed) {
            changed(a, on ? ofA.get(b) : null, on ? null : b);
            changed(b, on ? ofB.get(a) : null, on ? null : a);
        }
    }

    /** Tells owner's observers (FriendServiceObserve) what changed in its friends. */
    private void changed(String owner, Friend updated, String deleted) {
        NIMClient.getService(FriendServiceObserve.class).notifyChanged(owner, new FriendChangedNotify(
                updated == null ? new ArrayList<>() : Collections.singletonList(updated),
                deleted == null ? new ArrayList<>() : Collections.singletonList(deleted)));
    }

    private void notify(String to, AddFriendNotify.Event event, String msg) {
        NIMClient.getService(SystemMessageService.class).send(to, SystemMessageType.AddFriend, to, msg,
                new AddFriendNotify(NIMClient.account(), event, msg));
    }

    private static <V> V mine(Map<String, V> all, String owner, V empty) {
        V v = all.get(String.valueOf(owner));
        if (v == null) {
            v = empty;
            all.put(String.valueOf(owner), v);
        }
        return v;
    }
}
