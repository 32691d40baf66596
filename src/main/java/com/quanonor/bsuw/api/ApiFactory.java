package com.quanonor.bsuw.api;

/**
 * 旧版接口（moment、user ...）
 */
public class ApiFactory {

    private static WApi wApi;

    public static synchronized WApi getwApi() {
        if (wApi == null) {
            wApi = ApiFactoryV3.create();
        }
        return wApi;
    }
}
