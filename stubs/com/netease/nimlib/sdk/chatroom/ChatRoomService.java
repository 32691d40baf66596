// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMemberUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Members of each chat room (nobody enters one yet: no current screen calls an enter method). */
public class ChatRoomService {
    private final Map<String, Map<String, ChatRoomMember>> rooms = new HashMap<>();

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

    private Map<String, ChatRoomMember> room(String roomId) {
        Map<String, ChatRoomMember> room = rooms.get(roomId);
        if (room == null) {
            room = new HashMap<>();
            rooms.put(roomId, room);
        }
        return room;
    }
}
