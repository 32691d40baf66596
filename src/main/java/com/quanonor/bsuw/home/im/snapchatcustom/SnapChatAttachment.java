package com.quanonor.bsuw.home.im.snapchatcustom;

import com.quanonor.bsuw.home.im.redcustom.CustomAttachParser;
import com.quanonor.bsuw.home.im.redcustom.CustomAttachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 密聊图片（阅后即焚）
 */
public class SnapChatAttachment extends CustomAttachment {

    private String url;

    public SnapChatAttachment() {
        super(CustomAttachParser.TYPE_SNAP_CHAT);
    }

    public SnapChatAttachment(File file) {
        this();
        this.url = file.getAbsolutePath();
    }

    /** 图片地址（本机文件路径或网址） */
    public String getUrl() {
        return url;
    }

    @Override
    protected void parseData(JSONObject data) {
        url = data.optString("url");
    }

    @Override
    protected JSONObject packData() {
        try {
            return new JSONObject().put("url", url);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
