package com.quanonor.bsuw.home.im.redcustom;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.quanonor.bsuw.home.im.snapchatcustom.PillowTalkAttachment;
import com.quanonor.bsuw.home.im.snapchatcustom.ShareUrlAttachment;
import com.quanonor.bsuw.home.im.snapchatcustom.SnapChatAttachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 自定义消息附件解析：{"type": 类型, 各字段...}
 */
public class CustomAttachParser implements MsgAttachmentParser {

    public static final int TYPE_SNAP_CHAT = 2;
    public static final int TYPE_RED_PACKET = 5;
    public static final int TYPE_OPEN_RED_PACKET = 6;
    public static final int TYPE_PILLOW_TALK = 7;
    public static final int TYPE_SHARE_URL = 8;

    private static final String KEY_TYPE = "type";

    @Override
    public MsgAttachment parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            int type = object.getInt(KEY_TYPE);
            CustomAttachment attachment;
            switch (type) {
                case TYPE_SNAP_CHAT:
                    attachment = new SnapChatAttachment();
                    break;
                case TYPE_RED_PACKET:
                    attachment = new RedPacketAttachment();
                    break;
                case TYPE_OPEN_RED_PACKET:
                    attachment = new RedPacketOpenedAttachment();
                    break;
                case TYPE_PILLOW_TALK:
                    attachment = new PillowTalkAttachment();
                    break;
                case TYPE_SHARE_URL:
                    attachment = new ShareUrlAttachment();
                    break;
                default:
                    return null;
            }
            attachment.parseData(object);
            return attachment;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_TYPE, type);
            if (data != null) {
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!KEY_TYPE.equals(key)) {
                        object.put(key, data.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
