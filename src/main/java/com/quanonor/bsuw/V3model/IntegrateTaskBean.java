package com.quanonor.bsuw.V3model;

import java.io.Serializable;
import java.util.List;

public class IntegrateTaskBean implements Serializable {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private int id;
        private String title;
        private String text;
        private int point;
        private StatusBean status;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public int getPoint() {
            return point;
        }

        public StatusBean getStatus() {
            return status;
        }

        public static class StatusBean implements Serializable {

            private boolean award;
            private boolean get;
            private int count;
            private int total;

            public boolean isAward() {
                return award;
            }

            public void setAward(boolean award) {
                this.award = award;
            }

            public boolean isGet() {
                return get;
            }

            public void setGet(boolean get) {
                this.get = get;
            }

            public int getCount() {
                return count;
            }

            public int getTotal() {
                return total;
            }
        }
    }
}
