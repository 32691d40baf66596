package com.quanonor.bsuw.V3model;

import java.io.Serializable;

public class ChatRoomOnlineBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private boolean onlineStat;

        public boolean isOnlineStat() {
            return onlineStat;
        }
    }
}
