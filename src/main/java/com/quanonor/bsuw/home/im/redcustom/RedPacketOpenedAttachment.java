package com.quanonor.bsuw.home.im.redcustom;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.util.im.NimUserInfoCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包被领取的提示消息（服务端发出）：type 1 为领取
 */
public class RedPacketOpenedAttachment extends CustomAttachment {

    private String red_id;
    private String red_tag;
    private String sender_id;
    private String receiver_id;
    private int type;

    public RedPacketOpenedAttachment() {
        super(CustomAttachParser.TYPE_OPEN_RED_PACKET);
    }

    public String getRed_id() {
        return red_id;
    }

    public String getRed_tag() {
        return red_tag;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public int getType() {
        return type;
    }

    /** 会话里显示的提示文字 */
    public String getDesc(SessionTypeEnum sessionType, String targetId) {
        String me = DemoCache.getAccount();
        boolean iSent = me != null && me.equals(sender_id);
        boolean iGot = me != null && me.equals(receiver_id);
        if (iSent && iGot) {
            return "你领取了自己的红包";
        } else if (iGot) {
            return "你领取了" + getDisplayNameWithoutMe(targetId, sender_id) + "的红包";
        } else if (iSent) {
            return getDisplayNameWithoutMe(targetId, receiver_id) + "领取了你的红包";
        }
        return getDisplayNameWithoutMe(targetId, receiver_id) + "领取了" + getDisplayNameWithoutMe(targetId, sender_id) + "的红包";
    }

    /** 帐号的显示名（自己也显示名字，不显示"我"） */
    public static String getDisplayNameWithoutMe(String tid, String account) {
        NimUserInfo user = account == null ? null : NimUserInfoCache.getInstance().getUserInfo(account);
        return user != null && user.getName() != null && !user.getName().isEmpty() ? user.getName() : account;
    }

    @Override
    protected void parseData(JSONObject data) {
        red_id = data.optString("red_id");
        red_tag = data.optString("red_tag");
        sender_id = data.optString("sender_id");
        receiver_id = data.optString("receiver_id");
        type = data.optInt("open_type");
    }

    @Override
    protected JSONObject packData() {
        try {
            return new JSONObject().put("red_id", red_id).put("red_tag", red_tag).put("sender_id", sender_id)
                    .put("receiver_id", receiver_id).put("open_type", type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
