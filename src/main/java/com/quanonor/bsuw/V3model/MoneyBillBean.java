package com.quanonor.bsuw.V3model;

import java.io.Serializable;
import java.util.List;

public class MoneyBillBean implements Serializable {

    private List<DataBean> data;
    private MetaBean meta;

    public List<DataBean> getData() {
        return data;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public static class DataBean implements Serializable {

        private String title;
        private String mark;
        private String pm;
        private String number;
        private int point;
        private String created_at;

        public String getTitle() {
            return title;
        }

        public String getMark() {
            return mark;
        }

        public String getPm() {
            return pm;
        }

        public String getNumber() {
            return number;
        }

        public int getPoint() {
            return point;
        }

        public String getCreated_at() {
            return created_at;
        }
    }

    public static class MetaBean implements Serializable {

        private PaginationBean pagination;

        public PaginationBean getPagination() {
            return pagination;
        }

        public static class PaginationBean implements Serializable {

            private int current_page;
            private int total_pages;

            public int getCurrent_page() {
                return current_page;
            }

            public int getTotal_pages() {
                return total_pages;
            }
        }
    }
}
