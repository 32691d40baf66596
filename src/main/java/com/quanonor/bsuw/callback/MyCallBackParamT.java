/*
 * Typed variant of the single-method callback; implementers receive the result as T.
 */
package com.quanonor.bsuw.callback;

/**
 * 带泛型回调
 *
 */

public interface MyCallBackParamT<T> {

    public void callback(T data);
}
