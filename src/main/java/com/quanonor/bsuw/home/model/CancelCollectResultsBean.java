package com.quanonor.bsuw.home.model;

import java.io.Serializable;

public class CancelCollectResultsBean implements Serializable {

    private String message;

    public String getMessage() {
        return message;
    }
}
