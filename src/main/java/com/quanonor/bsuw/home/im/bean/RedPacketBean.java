package com.quanonor.bsuw.home.im.bean;

import java.io.Serializable;

/**
 * 红包消息内容（由红包附件的 JSON 转来）
 */
public class RedPacketBean implements Serializable {
    private String red_id;
    private String red_tag;
    private String sender_id;
    private String note;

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
}
