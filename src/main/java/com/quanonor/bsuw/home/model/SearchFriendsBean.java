package com.quanonor.bsuw.home.model;

import java.io.Serializable;
import java.util.List;

public class SearchFriendsBean implements Serializable {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String id;
        private String username;
        private String avatar;
        private String sex;
        private String age;
        private String level;
        private String location;
        private String industry;
        private boolean is_friend;

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getSex() {
            return sex;
        }

        public String getAge() {
            return age;
        }

        public String getLevel() {
            return level;
        }

        public String getLocation() {
            return location;
        }

        public String getIndustry() {
            return industry;
        }

        public boolean isIs_friend() {
            return is_friend;
        }
    }
}
