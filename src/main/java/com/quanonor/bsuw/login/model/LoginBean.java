package com.quanonor.bsuw.login.model;

import java.io.Serializable;

public class LoginBean implements Serializable {

    private String token;
    private String netease_token;
    private UserBean user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNetease_token() {
        return netease_token;
    }

    public UserBean getUser() {
        return user;
    }

    public static class UserBean implements Serializable {

        private String id;
        private String zipcode;

        public String getId() {
            return id;
        }

        public String getZipcode() {
            return zipcode;
        }
    }
}
