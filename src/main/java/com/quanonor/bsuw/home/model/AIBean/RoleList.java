package com.quanonor.bsuw.home.model.AIBean;

import java.io.Serializable;

public class RoleList implements Serializable {

    private String role;
    private String content;

    public String getRole() {
        return role;
    }

    public String getContent() {
        return content;
    }
}
