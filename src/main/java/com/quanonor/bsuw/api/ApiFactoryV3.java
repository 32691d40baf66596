package com.quanonor.bsuw.api;

import com.quanonor.bsuw.util.AppConstants;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 新版接口（api/...）
 */
public class ApiFactoryV3 {

    private static WApi wApi;

    /**
     * 服务器地址：系统属性 bsuw.baseUrl，未设置时为正式地址
     */
    public static String baseUrl() {
        return System.getProperty("bsuw.baseUrl", AppConstants.BASE_URL + "/");
    }

    static WApi create() {
        return new Retrofit.Builder()
                .baseUrl(baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(WApi.class);
    }

    public static synchronized WApi getwApi() {
        if (wApi == null) {
            wApi = create();
        }
        return wApi;
    }
}
