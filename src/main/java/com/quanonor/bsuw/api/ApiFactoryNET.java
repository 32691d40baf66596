package com.quanonor.bsuw.api;

/**
 * 商户接口（merchant、coupon、vip ...）
 */
public class ApiFactoryNET {

    private static WApi wApiNET;

    public static synchronized WApi getwApiNET() {
        if (wApiNET == null) {
            wApiNET = ApiFactoryV3.create();
        }
        return wApiNET;
    }
}
