// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomMember {
    private final String roomId;
    private final String account;
    private final long enterTime;
    private String nick;
    private String avatar;

    public ChatRoomMember(String roomId, String account, long enterTime) {
        this.roomId = roomId;
        this.account = account;
        this.enterTime = enterTime;
    }

    /** Stand-in plumbing for ChatRoomService: applies the set fields of an update. */
    public void update(ChatRoomMemberUpdate update) {
        if (update.getNick() != null) {
            nick = update.getNick();
        }
        if (update.getAvatar() != null) {
            avatar = update.getAvatar();
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public String getAccount() {
        return account;
    }

    public long getEnterTime() {
        return enterTime;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }
}
