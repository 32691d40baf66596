// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each account's system messages, newest first. */
public class SystemMessageService {
    private final Map<String, List<SystemMessage>> inboxes = new HashMap<>();
    private long nextId = 1;

    public List<SystemMessage> querySystemMessagesBlock(int offset, int limit) {
        List<SystemMessage> inbox = inbox(NIMClient.account());
        int from = Math.min(Math.max(0, offset), inbox.size());
        return new ArrayList<>(inbox.subList(from, Math.min(inbox.size(), from + Math.max(0, limit))));
    }

    public int querySystemMessageUnreadCountBlock() {
        int count = 0;
        for (SystemMessage m : inbox(NIMClient.account())) {
            count += m.isUnread() ? 1 : 0;
        }
        return count;
    }

    public void resetSystemMessageUnreadCount() {
        for (SystemMessage m : inbox(NIMClient.account())) {
            m.setUnread(false);
        }
    }

    public void setSystemMessageStatus(long messageId, SystemMessageStatus status) {
        for (SystemMessage m : inbox(NIMClient.account())) {
            if (m.getMessageId() == messageId) {
                m.setStatus(status);
            }
        }
    }

    // ---- stand-in plumbing ----

    public List<SystemMessage> inbox(String account) {
        if (account == null) {
            return new ArrayList<>();
        }
        List<SystemMessage> inbox = inboxes.get(account);
        if (inbox == null) {
            inbox = new ArrayList<>();
            inboxes.put(account, inbox);
        }
        return inbox;
    }

    /** Puts a system message from the signed-in account into the inbox of account "to". */
    public synchronized SystemMessage send(String to, SystemMessageType type, String targetId, String content,
                                           Serializable attach) {
        SystemMessage m = new SystemMessage(nextId++, type, NIMClient.account(), targetId, content, attach);
        inbox(to).add(0, m);
        if (to.equals(NIMClient.account())) {
            NIMClient.getService(SystemMessageObserver.class).notifyReceived(m);
        }
        return m;
    }
}
