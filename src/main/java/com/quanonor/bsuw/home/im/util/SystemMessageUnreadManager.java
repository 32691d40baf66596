package com.quanonor.bsuw.home.im.util;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.SystemMessageService;

/**
 * 系统通知（好友请求、群邀请）未读数
 */
public class SystemMessageUnreadManager {

    private static final SystemMessageUnreadManager instance = new SystemMessageUnreadManager();

    public static SystemMessageUnreadManager getInstance() {
        return instance;
    }

    public int getSysMsgUnreadCount() {
        return NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountBlock();
    }
}
