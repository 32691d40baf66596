package com.quanonor.bsuw.home.model;

import java.io.Serializable;

public class PayBean implements Serializable {

    private String string;

    public String getString() {
        return string;
    }
}
