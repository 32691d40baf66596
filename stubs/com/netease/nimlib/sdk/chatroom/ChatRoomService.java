// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMemberUpdate;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Members of each chat room: who entered it (with the profile's name and avatar) and has not left. */
public class ChatRoomService {
    private final Map<String, Map<String, ChatRoomMember>> rooms = new HashMap<>();

    public synchronized AbortableFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data) {
        String me = NIMClient.account();
        if (me == null) {
            return NIMClient.fail(ResponseCode.RES_FORBIDDEN);
        }
        ChatRoomMember member = room(data.getRoomId()).get(me);
        if (member == null) {
            member = new ChatRoomMember(data.getRoomId(), me, System.currentTimeMillis());
            NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(me);
            ChatRoomMemberUpdate profile = new ChatRoomMemberUpdate();
            profile.setNick(user == null || user.getName() == null ? me : user.getName());
            profile.setAvatar(user == null ? null : user.getAvatar());
            member.update(profile);
            room(data.getRoomId()).put(me, member);
        }
        return NIMClient.ok(new EnterChatRoomResultData(data.getRoomId(), member));
    }

    public synchronized void exitChatRoom(String roomId) {
        room(roomId).remove(NIMClient.account());
    }

    /** Members newest first, those who entered before time (0 = now), at most limit. */
    public InvocationFuture<List<ChatRoomMember>> fetchRoomMembers(String roomId, MemberQueryType type, long time,
                                                                   int limit) {
        List<ChatRoomMember> all = new ArrayList<>(room(roomId).values());
        Collections.sort(all, (a, b) -> Long.compare(b.getEnterTime(), a.getEnterTime()));
        List<ChatRoomMember> result = new ArrayList<>();
        for (ChatRoomMember m : all) {
            if (result.size() < limit && (time <= 0 || m.getEnterTime() < time)) {
                result.add(m);
            }
        }
        return NIMClient.ok(result);
    }

    public InvocationFuture<List<ChatRoomMember>> fetchRoomMembersByIds(String roomId, List<String> accounts) {
        List<ChatRoomMember> result = new ArrayList<>();
        for (String account : accounts) {
            ChatRoomMember m = room(roomId).get(account);
            if (m != null) {
                result.add(m);
            }
        }
        return NIMClient.ok(result);
    }

    public InvocationFuture<Void> updateMyRoomRole(String roomId, ChatRoomMemberUpdate update, boolean needNotify,
                                                   Map<String, Object> notifyExtension) {
        ChatRoomMember me = room(roomId).get(NIMClient.account());
        if (me == null) {
            return NIMClient.fail(ResponseCode.RES_FORBIDDEN);
        }
        me.update(update);
        return NIMClient.ok(null);
    }

    // ---- stand-in plumbing ----

    /** What the app server asks the NIM server API: the accounts in the room now. */
    public synchronized List<String> memberAccounts(String roomId) {
        return new ArrayList<>(room(roomId).keySet());
    }

    private Map<String, ChatRoomMember> room(String roomId) {
        Map<String, ChatRoomMember> room = rooms.get(roomId);
        if (room == null) {
            room = new HashMap<>();
            rooms.put(roomId, room);
        }
        return room;
    }
}
