package com.quanonor.bsuw.home.im.bean;

/**
 * 修改资料事件：content 新内容，key 修改的项（如 "区块昵称"、"区块头像"、"区块公告"）
 */
public class ChangeUserInfoEventBean {
    private String content;
    private String key;

    public ChangeUserInfoEventBean(String content, String key) {
        this.content = content;
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public String getKey() {
        return key;
    }
}
