package com.quanonor.bsuw.V3model;

import java.io.Serializable;

public class SettingBean implements Serializable {

    private DataBean data;
    private OrderBean order;

    public DataBean getData() {
        return data;
    }

    public OrderBean getOrder() {
        return order;
    }

    public static class DataBean implements Serializable {

        private String moment_view;

        public String getMoment_view() {
            return moment_view;
        }
    }

    public static class OrderBean implements Serializable {

        private int level;

        public int getLevel() {
            return level;
        }
    }
}
