package com.quanonor.bsuw.V3model;

import java.io.Serializable;

public class CancelPlanBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String status;
        private String clean_time;

        public String getStatus() {
            return status;
        }

        public String getClean_time() {
            return clean_time;
        }
    }
}
