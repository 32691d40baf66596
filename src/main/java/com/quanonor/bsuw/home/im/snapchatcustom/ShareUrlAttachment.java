package com.quanonor.bsuw.home.im.snapchatcustom;

import com.quanonor.bsuw.home.im.redcustom.CustomAttachParser;
import com.quanonor.bsuw.home.im.redcustom.CustomAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享链接消息（如 "智能合约"）
 */
public class ShareUrlAttachment extends CustomAttachment {

    private String name;
    private String url;

    public ShareUrlAttachment() {
        super(CustomAttachParser.TYPE_SHARE_URL);
    }

    public ShareUrlAttachment(String name, String url) {
        this();
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected void parseData(JSONObject data) {
        name = data.optString("name");
        url = data.optString("url");
    }

    @Override
    protected JSONObject packData() {
        try {
            return new JSONObject().put("name", name).put("url", url);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
