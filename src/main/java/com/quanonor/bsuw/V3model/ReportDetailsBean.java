package com.quanonor.bsuw.V3model;

import java.io.Serializable;

public class ReportDetailsBean implements Serializable {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX implements Serializable {

        private String status;
        private String illegal_username;
        private BanBean ban;

        public String getStatus() {
            return status;
        }

        public String getIllegal_username() {
            return illegal_username;
        }

        public BanBean getBan() {
            return ban;
        }

        public static class BanBean implements Serializable {

            private DataBean data;

            public DataBean getData() {
                return data;
            }

            public static class DataBean implements Serializable {

                private String mark;

                public String getMark() {
                    return mark;
                }
            }
        }
    }
}
