package com.quanonor.bsuw.home.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class HotTieBean implements Serializable {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable, MultiItemEntity {

        private String _id;
        private String url;
        private int itemType;
        private int type;
        private String user_id;
        private String title;
        private String img;
        private String created_at;
        private int good_count;
        private String comment_count;
        private String view_count;
        private boolean is_vote;
        private User_infoBean user_info;

        public String get_id() {
            return _id;
        }

        public String getUrl() {
            return url;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public int getType() {
            return type;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getCreated_at() {
            return created_at;
        }

        public int getGood_count() {
            return good_count;
        }

        public void setGood_count(int good_count) {
            this.good_count = good_count;
        }

        public String getComment_count() {
            return comment_count;
        }

        public String getView_count() {
            return view_count;
        }

        public boolean isIs_vote() {
            return is_vote;
        }

        public void setIs_vote(boolean is_vote) {
            this.is_vote = is_vote;
        }

        public User_infoBean getUser_info() {
            return user_info;
        }

        public static class User_infoBean implements Serializable {

            private String username;

            public String getUsername() {
                return username;
            }
        }
    }
}
