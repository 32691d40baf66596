package com.quanonor.bsuw.base;

/**
 * Presenter 基类：持有 View，由 PresenterProxy 绑定与解绑
 */
public class BasePresenter<V extends IBaseView> {

    private V mView;

    public void onAttachView(V view) {
        this.mView = view;
    }

    public void onDetachView() {
        this.mView = null;
    }

    public V getView() {
        return mView;
    }
}
