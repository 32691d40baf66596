package com.quanonor.bsuw.home.model;

import java.io.Serializable;

public class DeleteAccountBean implements Serializable {

    private String message;
    private DataBean data;

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private long clean_time;

        public long getClean_time() {
            return clean_time;
        }
    }

    public static class CancelBean implements Serializable {

        private String message;

        public String getMessage() {
            return message;
        }
    }

    public static class ProBean implements Serializable {

        private int state;
        private long clean_time;

        public int getState() {
            return state;
        }

        public long getClean_time() {
            return clean_time;
        }
    }
}
