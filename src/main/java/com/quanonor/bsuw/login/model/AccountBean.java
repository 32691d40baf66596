package com.quanonor.bsuw.login.model;

import java.io.Serializable;

public class AccountBean implements Serializable {

    private String phone;
    private String password;

    public AccountBean(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }
}
