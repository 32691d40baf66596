package com.quanonor.bsuw.V3model;

import java.io.Serializable;

public class ShopStatusBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private int status;
        private String name;
        private LogoBean logo;

        public int getStatus() {
            return status;
        }

        public String getName() {
            return name;
        }

        public LogoBean getLogo() {
            return logo;
        }

        public static class LogoBean implements Serializable {

            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
