package com.quanonor.bsuw.home.model;

/**
 * 商户接口的通用结果：message
 */
public class ShopEnterForBean {

    private String message;

    public String getMessage() {
        return message;
    }
}
