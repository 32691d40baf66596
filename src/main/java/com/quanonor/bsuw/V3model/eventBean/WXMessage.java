package com.quanonor.bsuw.V3model.eventBean;

public class WXMessage {

    private String code;

    public WXMessage(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
