/*
 * Callbacks a view implements for loading, typed success and failure.
 */
package com.quanonor.bsuw.base;

public interface IBaseView<T> {
    void onLoadSuccess(T t);

    void onLoading();

    void onLoadFail(String error);

}
