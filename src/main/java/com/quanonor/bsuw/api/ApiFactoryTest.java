package com.quanonor.bsuw.api;

/**
 * 旧版接口（order、collect、focus ...）
 */
public class ApiFactoryTest {

    private static WApi wApi;

    /**
     * Created on first use and then shared. synchronized ensures concurrent first calls create
     * only one instance.
     */
    public static synchronized WApi getwApi() {
        if (wApi == null) {
            wApi = ApiFactoryV3.create();
        }
        return wApi;
    }
}
