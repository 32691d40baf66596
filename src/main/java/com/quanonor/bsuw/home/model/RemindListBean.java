package com.quanonor.bsuw.home.model;

import java.io.Serializable;
import java.util.List;

public class RemindListBean implements Serializable {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {

        private String _id;
        private int type;
        private DataBean data;
        private UserBean user;

        public String get_id() {
            return _id;
        }

        public int getType() {
            return type;
        }

        public DataBean getData() {
            return data;
        }

        public UserBean getUser() {
            return user;
        }

        public static class DataBean implements Serializable {

            private String text;
            private boolean delete;

            public String getText() {
                return text;
            }

            public boolean isDelete() {
                return delete;
            }
        }

        public static class UserBean implements Serializable {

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
