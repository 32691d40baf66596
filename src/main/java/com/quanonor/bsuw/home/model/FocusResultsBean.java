package com.quanonor.bsuw.home.model;

import java.io.Serializable;

public class FocusResultsBean implements Serializable {

    private String message;

    public String getMessage() {
        return message;
    }

    public static class AddBlackBean implements Serializable {
    }

    public static class CancelBlackBean implements Serializable {
    }
}
