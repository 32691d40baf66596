package com.quanonor.bsuw.V3model.eventBean;

public class UserInfoUpData {

    public boolean isUpData;
    public boolean isUpTH;

    public static UserInfoUpData getInstance(boolean isUpData, boolean isUpTH) {
        UserInfoUpData data = new UserInfoUpData();
        data.isUpData = isUpData;
        data.isUpTH = isUpTH;
        return data;
    }
}
