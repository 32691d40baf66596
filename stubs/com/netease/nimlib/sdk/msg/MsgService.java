// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.StickTopSessionInfo;
import com.netease.nimlib.sdk.team.TeamService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages per account and session. Sending stores the message in the sender's session and a copy
 * (incoming, unread) in each receiver's session, and moves both sides' recent contacts.
 */
public class MsgService {
    private final Map<String, Map<String, List<IMMessage>>> messages = new HashMap<>();
    private final Map<String, Map<String, RecentContact>> recents = new HashMap<>();
    private final Map<String, Map<String, StickTopSessionInfo>> stickTops = new HashMap<>();
    private static MsgAttachmentParser parser;  // SDK-wide: kept over NIMClient.reset()

    public void registerCustomAttachmentParser(MsgAttachmentParser customParser) {
        parser = customParser;
    }

    public synchronized InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        String me = NIMClient.account();
        String to = message.getSessionId();
        List<String> receivers = message.getSessionType() == SessionTypeEnum.P2P ? Collections.singletonList(to)
                : NIMClient.getService(TeamService.class).memberAccounts(to);
        boolean p2p = message.getSessionType() == SessionTypeEnum.P2P;
        int refused = me == null || p2p && NIMClient.getService(FriendService.class).blocks(to, me) ? ResponseCode.RES_FORBIDDEN
                : receivers == null ? ResponseCode.RES_NOT_FOUND
                : !p2p && !receivers.contains(me) ? ResponseCode.RES_FORBIDDEN : 0;
        if (refused != 0) {
            message.setStatus(MsgStatusEnum.fail);
            return NIMClient.fail(refused);
        }
        message.setFromAccount(me);
        message.setTime(System.currentTimeMillis());
        message.setStatus(MsgStatusEnum.success);
        if (message.getAttachment() instanceof FileAttachment) {
            FileAttachment file = (FileAttachment) message.getAttachment();
            if (file.getUrl() == null) {
                file.setUrl("file://" + file.getPath());
            }
            message.setAttachStatus(AttachStatusEnum.transferred);
        }
        if (find(me, Collections.singletonList(message.getUuid())).isEmpty()) {
            store(me, to, message, 0);
        }
        for (String receiver : receivers) {
            if (!receiver.equals(me)) {
                String sessionId = p2p ? me : to;
                store(receiver, sessionId, message.copyFor(sessionId, receiverAttachment(message)), 1);
            }
        }
        return NIMClient.ok(null);
    }

    /**
     * Stand-in plumbing: a custom message the app server sends through the NIM server API on behalf of
     * account from (e.g. a paid red envelope); the attachment is given as its JSON and parsed with the
     * registered parser. The signed-in account's copy is announced through observeReceiveMessage.
     */
    public synchronized void sendCustomAs(String from, String to, SessionTypeEnum type, String attachJson) {
        List<String> receivers = type == SessionTypeEnum.P2P ? Collections.singletonList(to)
                : NIMClient.getService(TeamService.class).memberAccounts(to);
        IMMessage message = new IMMessage(to, type, MsgTypeEnum.custom, from);
        message.setContent("");
        message.setAttachment(parser == null ? null : parser.parse(attachJson));
        message.setTime(System.currentTimeMillis());
        message.setStatus(MsgStatusEnum.success);
        List<IMMessage> mine = new ArrayList<>();
        store(from, to, message, 0);
        if (from.equals(NIMClient.account())) {
            mine.add(message);
        }
        for (String receiver : receivers == null ? Collections.<String>emptyList() : receivers) {
            if (!receiver.equals(from)) {
                String sessionId = type == SessionTypeEnum.P2P ? from : to;
                IMMessage copy = message.copyFor(sessionId, parser == null ? null : parser.parse(attachJson));
                store(receiver, sessionId, copy, 1);
                if (receiver.equals(NIMClient.account())) {
                    mine.add(copy);
                }
            }
        }
        if (!mine.isEmpty()) {
            NIMClient.getService(MsgServiceObserve.class).notifyReceived(mine);
        }
    }

    /**
     * Stand-in plumbing for TeamService: a team notification from the signed-in account, kept (read) by every
     * member; the signed-in account's copy is announced through observeReceiveMessage.
     */
    public synchronized void sendTeamNotification(String teamId, NotificationAttachment attachment) {
        String me = NIMClient.account();
        List<String> members = NIMClient.getService(TeamService.class).memberAccounts(teamId);
        if (me == null || members == null) {
            return;
        }
        IMMessage message = new IMMessage(teamId, SessionTypeEnum.Team, MsgTypeEnum.notification, me);
        message.setContent("");
        message.setAttachment(attachment);
        message.setTime(System.currentTimeMillis());
        message.setStatus(MsgStatusEnum.success);
        for (String member : members) {
            store(member, teamId, member.equals(me) ? message : message.copyFor(teamId, attachment), 0);
        }
        if (members.contains(me)) {
            NIMClient.getService(MsgServiceObserve.class).notifyReceived(Collections.singletonList(message));
        }
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> list = new ArrayList<>(of(recents, NIMClient.account()).values());
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return NIMClient.ok(list);
    }

    public void deleteRecentContact(RecentContact contact) {
        deleteRecentContact2(contact.getContactId(), contact.getSessionType());
    }

    public void deleteRecentContact2(String contactId, SessionTypeEnum type) {
        RecentContact removed = of(recents, NIMClient.account()).remove(key(contactId, type));
        if (removed != null) {
            NIMClient.getService(MsgServiceObserve.class).notifyRecentDeleted(removed);
        }
    }

    public void clearUnreadCount(String contactId, SessionTypeEnum type) {
        RecentContact contact = of(recents, NIMClient.account()).get(key(contactId, type));
        if (contact != null && contact.getUnreadCount() > 0) {
            contact.setUnreadCount(0);
            NIMClient.getService(MsgServiceObserve.class).notifyRecent(Collections.singletonList(contact));
        }
    }

    public void clearChattingHistory(String contactId, SessionTypeEnum type) {
        session(NIMClient.account(), contactId, type).clear();
    }

    public void deleteChattingHistory(IMMessage message) {
        List<IMMessage> list = session(NIMClient.account(), message.getSessionId(), message.getSessionType());
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getUuid().equals(message.getUuid())) {
                list.remove(i);
            }
        }
    }

    public boolean isStickTopSession(String sessionId, SessionTypeEnum type) {
        return of(stickTops, NIMClient.account()).containsKey(key(sessionId, type));
    }

    public InvocationFuture<StickTopSessionInfo> addStickTopSession(String sessionId, SessionTypeEnum type, String ext) {
        Map<String, StickTopSessionInfo> mine = of(stickTops, NIMClient.account());
        StickTopSessionInfo info = mine.get(key(sessionId, type));
        if (info == null) {
            info = new StickTopSessionInfo(sessionId, type, ext, System.currentTimeMillis());
            mine.put(key(sessionId, type), info);
        }
        return NIMClient.ok(info);
    }

    public InvocationFuture<Void> removeStickTopSession(String sessionId, SessionTypeEnum type, String ext) {
        of(stickTops, NIMClient.account()).remove(key(sessionId, type));
        return NIMClient.ok(null);
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        return find(NIMClient.account(), uuids);
    }

    /** Up to limit messages of the anchor's session before (QUERY_OLD) or after it, by time. */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                int limit, boolean asc) {
        List<IMMessage> list = session(NIMClient.account(), anchor.getSessionId(), anchor.getSessionType());
        int at = 0;
        while (at < list.size() && list.get(at).getTime() <= anchor.getTime()
                && !list.get(at).getUuid().equals(anchor.getUuid())) {
            at++;
        }
        boolean found = at < list.size() && list.get(at).getUuid().equals(anchor.getUuid());
        int from;
        int to;
        if (direction == QueryDirectionEnum.QUERY_OLD) {
            to = at;
            from = Math.max(0, to - Math.max(0, limit));
        } else {
            from = found ? at + 1 : at;
            to = Math.min(list.size(), from + Math.max(0, limit));
        }
        List<IMMessage> result = new ArrayList<>(list.subList(from, to));
        if (!asc) {
            Collections.reverse(result);
        }
        return NIMClient.ok(result);
    }

    /** Attachments are files on this device: done when the file is there. */
    public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        MsgAttachment attachment = message.getAttachment();
        boolean present = attachment instanceof FileAttachment && new File(((FileAttachment) attachment).getPath()).exists();
        message.setAttachStatus(present ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
        return present ? NIMClient.ok(null) : NIMClient.fail(ResponseCode.RES_NOT_FOUND);
    }

    /** Speech recognition is an outside service that is not reachable here: always fails. */
    public AbortableFuture<String> transVoiceToTextEnableForce(String url, String path, long duration,
                                                               String sceneKey, boolean force) {
        return NIMClient.fail(ResponseCode.RES_UNAVAILABLE);
    }

    // ---- store ----

    private void store(String owner, String sessionId, IMMessage message, int unreadDelta) {
        session(owner, sessionId, message.getSessionType()).add(message);
        Map<String, RecentContact> mine = of(recents, owner);
        String key = key(sessionId, message.getSessionType());
        RecentContact contact = mine.get(key);
        if (contact == null) {
            contact = new RecentContact(sessionId, message.getSessionType());
            mine.put(key, contact);
        }
        contact.onMessage(message, unreadDelta);
        if (owner.equals(NIMClient.account())) {
            NIMClient.getService(MsgServiceObserve.class).notifyRecent(Collections.singletonList(contact));
        }
    }

    private MsgAttachment receiverAttachment(IMMessage message) {
        MsgAttachment attachment = message.getAttachment();
        if (message.getMsgType() == MsgTypeEnum.custom && attachment != null && parser != null) {
            return parser.parse(attachment.toJson(true));
        }
        return attachment;
    }

    private List<IMMessage> find(String owner, List<String> uuids) {
        List<IMMessage> found = new ArrayList<>();
        for (List<IMMessage> list : of(messages, owner).values()) {
            for (IMMessage m : list) {
                if (uuids.contains(m.getUuid())) {
                    found.add(m);
                }
            }
        }
        return found;
    }

    private List<IMMessage> session(String owner, String sessionId, SessionTypeEnum type) {
        Map<String, List<IMMessage>> mine = of(messages, owner);
        List<IMMessage> list = mine.get(key(sessionId, type));
        if (list == null) {
            list = new ArrayList<>();
            mine.put(key(sessionId, type), list);
        }
        return list;
    }

    private static <V> Map<String, V> of(Map<String, Map<String, V>> all, String owner) {
        Map<String, V> mine = all.get(String.valueOf(owner));
        if (mine == null) {
            mine = new LinkedHashMap<>();
            all.put(String.valueOf(owner), mine);
        }
        return mine;
    }

    private static String key(String id, SessionTypeEnum type) {
        return type + "/" + id;
    }
}
