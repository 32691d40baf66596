package com.quanonor.bsuw.home.im.util;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.util.im.NimUserInfoCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 群聊中 @我 的消息：在最近联系人的扩展里记下，会话列表优先提示
 */
public class TeamMemberAitHelper {

    private static final String KEY_AIT = "ait";

    /** 群文本消息里 @了我（@我的显示名 或 @我的帐号） */
    public static boolean isAitMessage(IMMessage message) {
        if (message == null || message.getSessionType() != SessionTypeEnum.Team
                || message.getMsgType() != MsgTypeEnum.text || message.getContent() == null) {
            return false;
        }
        String me = DemoCache.getAccount();
        if (me == null || me.equals(message.getFromAccount())) {
            return false;
        }
        NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(me);
        String content = message.getContent();
        return content.contains("@" + me) || user != null && user.getName() != null && content.contains("@" + user.getName());
    }

    public static boolean hasAitExtension(RecentContact recentContact) {
        Map<String, Object> ext = recentContact == null ? null : recentContact.getExtension();
        return ext != null && ext.get(KEY_AIT) != null;
    }

    public static void clearRecentContactAited(RecentContact recentContact) {
        Map<String, Object> ext = recentContact.getExtension();
        if (ext != null && ext.containsKey(KEY_AIT)) {
            Map<String, Object> copy = new HashMap<>(ext);
            copy.remove(KEY_AIT);
            recentContact.setExtension(copy);
        }
    }

    public static void setRecentContactAited(RecentContact recentContact, Set<IMMessage> aitMessages) {
        Map<String, Object> ext = recentContact.getExtension() == null ? new HashMap<>()
                : new HashMap<>(recentContact.getExtension());
        List<String> uuids = new ArrayList<>();
        Object old = ext.get(KEY_AIT);
        if (old instanceof List) {
            for (Object o : (List<?>) old) {
                uuids.add(String.valueOf(o));
            }
        }
        for (IMMessage m : aitMessages) {
            if (!uuids.contains(m.getUuid())) {
                uuids.add(m.getUuid());
            }
        }
        ext.put(KEY_AIT, uuids);
        recentContact.setExtension(ext);
    }

    public static String getAitAlertString(String content) {
        return "[有人@你] " + content;
    }
}
