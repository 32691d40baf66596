package com.quanonor.bsuw.home.im.redcustom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包消息：服务端在红包支付完成后以发送者身份发出
 */
public class RedPacketAttachment extends CustomAttachment {

    private String red_id;
    private String red_tag;
    private String sender_id;
    private String note;

    public RedPacketAttachment() {
        super(CustomAttachParser.TYPE_RED_PACKET);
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

    public String getNote() {
        return note;
    }

    @Override
    protected void parseData(JSONObject data) {
        red_id = data.optString("red_id");
        red_tag = data.optString("red_tag");
        sender_id = data.optString("sender_id");
        note = data.optString("note");
    }

    @Override
    protected JSONObject packData() {
        try {
            return new JSONObject().put("red_id", red_id).put("red_tag", red_tag).put("sender_id", sender_id)
                    .put("note", note);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
