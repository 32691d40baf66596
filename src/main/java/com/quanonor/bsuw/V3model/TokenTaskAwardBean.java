package com.quanonor.bsuw.V3model;

import java.io.Serializable;

public class TokenTaskAwardBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private int award_id;
        private String text;

        public int getAward_id() {
            return award_id;
        }

        public String getText() {
            return text;
        }
    }
}
