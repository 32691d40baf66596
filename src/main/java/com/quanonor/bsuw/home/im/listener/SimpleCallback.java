package com.quanonor.bsuw.home.im.listener;

/**
 * 简单的结果回调
 */
public interface SimpleCallback<T> {

    void onResult(boolean success, T result, int code);
}
