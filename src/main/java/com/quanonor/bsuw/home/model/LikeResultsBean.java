package com.quanonor.bsuw.home.model;

import java.io.Serializable;

public class LikeResultsBean implements Serializable {

    private String message;

    public String getMessage() {
        return message;
    }
}
