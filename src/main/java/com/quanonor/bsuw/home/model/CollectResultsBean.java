package com.quanonor.bsuw.home.model;

import java.io.Serializable;

public class CollectResultsBean implements Serializable {

    private String message;

    public String getMessage() {
        return message;
    }
}
