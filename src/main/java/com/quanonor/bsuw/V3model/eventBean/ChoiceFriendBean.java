package com.quanonor.bsuw.V3model.eventBean;

import com.quanonor.bsuw.V3model.basebean.UserInfoBean;

public class ChoiceFriendBean {

    private UserInfoBean.DataBean userInfoBean;
    private boolean choice;

    public ChoiceFriendBean(UserInfoBean.DataBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    public UserInfoBean.DataBean getUserInfoBean() {
        return userInfoBean;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }
}
