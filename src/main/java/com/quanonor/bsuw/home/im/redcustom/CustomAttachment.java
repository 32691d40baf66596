package com.quanonor.bsuw.home.im.redcustom;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

/**
 * 自定义消息附件：JSON 为 {"type": 类型, 各字段...}
 */
public abstract class CustomAttachment implements MsgAttachment {

    protected final int type;

    protected CustomAttachment(int type) {
        this.type = type;
    }

    public int getAttachmentType() {
        return type;
    }

    /** 从 JSON 读出各字段 */
    protected abstract void parseData(JSONObject data);

    /** 各字段写成 JSON */
    protected abstract JSONObject packData();

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(type, packData());
    }
}
