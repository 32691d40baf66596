package com.quanonor.bsuw.home.im.snapchatcustom;

import com.quanonor.bsuw.home.im.redcustom.CustomAttachParser;
import com.quanonor.bsuw.home.im.redcustom.CustomAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密聊文字（悄悄话）：对方查看后删除
 */
public class PillowTalkAttachment extends CustomAttachment {

    private String content;

    public PillowTalkAttachment() {
        super(CustomAttachParser.TYPE_PILLOW_TALK);
    }

    public PillowTalkAttachment(String content) {
        this();
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    protected void parseData(JSONObject data) {
        content = data.optString("content");
    }

    @Override
    protected JSONObject packData() {
        try {
            return new JSONObject().put("content", content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
