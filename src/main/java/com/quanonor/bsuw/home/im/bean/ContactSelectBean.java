package com.quanonor.bsuw.home.im.bean;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/**
 * 选择联系人列表的一项
 */
public class ContactSelectBean {
    private String account;
    private NimUserInfo userInfo;
    private boolean select;
    private String sortLetters;

    public ContactSelectBean(String account) {
        this.account = account;
    }

    public ContactSelectBean(NimUserInfo userInfo) {
        this.userInfo = userInfo;
        this.account = userInfo.getAccount();
    }

    public String getAccount() {
        return account;
    }

    public NimUserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
