package com.quanonor.bsuw.home.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class AdvisoryV4Bean implements Serializable {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable, MultiItemEntity {

        private int itemType;
        private String title;
        private String description;
        private String img;
        private String created_at;
        private String good_count;
        private String comment_count;
        private String view_count;
        private boolean is_vote;
        private User_infoBean user_info;

        public int getItemType() {
            return itemType;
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

        public String getCreated_at() {
            return created_at;
        }

        public String getGood_count() {
            return good_count;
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

        public User_infoBean getUser_info() {
            return user_info;
        }

        public static class User_infoBean implements Serializable {

            private String avatar;
            private String username;

            public String getAvatar() {
                return avatar;
            }

            public String getUsername() {
                return username;
            }
        }
    }
}
