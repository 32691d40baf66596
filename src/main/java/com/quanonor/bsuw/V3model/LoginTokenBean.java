package com.quanonor.bsuw.V3model;

import java.io.Serializable;

public class LoginTokenBean implements Serializable {

    private String token_type;
    private String access_token;

    public String getToken_type() {
        return token_type;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
