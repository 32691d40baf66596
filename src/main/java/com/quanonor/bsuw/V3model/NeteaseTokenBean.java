package com.quanonor.bsuw.V3model;

import java.io.Serializable;

public class NeteaseTokenBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private int user_id;
        private String netease_token;

        public int getUser_id() {
            return user_id;
        }

        public String getNetease_token() {
            return netease_token;
        }
    }
}
