package com.quanonor.bsuw.home.model;

import java.util.List;

/**
 * 商家菜单
 */
public class ShopCaiDanBean {

    private List<Data> data;
    private Meta meta;

    public List<Data> getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    public static class Data {

        private String id;
        private String title;
        private String description;
        private String img;
        private int good_count;
        private boolean is_vote;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImg() {
            return img;
        }

        public int getGood_count() {
            return good_count;
        }

        public void setGood_count(int good_count) {
            this.good_count = good_count;
        }

        public boolean isIs_vote() {
            return is_vote;
        }

        public void setIs_vote(boolean is_vote) {
            this.is_vote = is_vote;
        }
    }

    public static class Meta {

        private String count;

        public String getCount() {
            return count;
        }
    }
}
