package com.quanonor.bsuw.V3model;

import java.io.Serializable;
import java.util.List;

public class AttentionListBean implements Serializable {

    private List<DataBean> data;
    private MetaBean meta;

    public List<DataBean> getData() {
        return data;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public static class DataBean implements Serializable {

        private int user_id;
        private String username;
        private String avatar;
        private String sex;
        private String desc;
        private int level;
        private int industry;
        private int location;

        public int getUser_id() {
            return user_id;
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

        public String getDesc() {
            return desc;
        }

        public int getLevel() {
            return level;
        }

        public int getIndustry() {
            return industry;
        }

        public int getLocation() {
            return location;
        }
    }

    public static class MetaBean implements Serializable {

        private int page;

        public int getPage() {
            return page;
        }
    }
}
