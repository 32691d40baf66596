package com.quanonor.bsuw.login.model;

import java.io.Serializable;

public class CodeBean implements Serializable {

    private String message;

    public String getMessage() {
        return message;
    }
}
