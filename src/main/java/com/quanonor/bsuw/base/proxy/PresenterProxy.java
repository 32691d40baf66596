package com.quanonor.bsuw.base.proxy;

import android.os.Bundle;

import com.quanonor.bsuw.base.BasePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.base.factory.IPresenterFactory;
import com.quanonor.bsuw.base.factory.PresenterFactory;

/**
 * 代理 Activity 的 Presenter 生命周期：创建、绑定 View、销毁
 */
public class PresenterProxy<V extends IBaseView, P extends BasePresenter<V>> implements IPresenterProxy<V, P> {

    private IPresenterFactory<V, P> mFactory;
    private P mPresenter;
    private Bundle mBundle;

    public PresenterProxy(PresenterFactory<V, P> presenterFactory) {
        this.mFactory = presenterFactory;
    }

    @Override
    public void setPresenterFactory(IPresenterFactory<V, P> presenterFactory) {
        if (mPresenter != null) {
            throw new IllegalArgumentException("setPresenterFactory() must be called before getPresenter()");
        }
        this.mFactory = presenterFactory;
    }

    @Override
    public IPresenterFactory<V, P> getPresenterFactory() {
        return mFactory;
    }

    @Override
    public P getPresenter() {
        if (mFactory != null && mPresenter == null) {
            mPresenter = mFactory.createPresenter();
        }
        return mPresenter;
    }

    public void onCreate(V view) {
        getPresenter();
        if (mPresenter != null) {
            mPresenter.onAttachView(view);
        }
    }

    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDetachView();
            mPresenter = null;
        }
    }

    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();
        if (mBundle != null) {
            bundle.putAll(mBundle);
        }
        return bundle;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mBundle = savedInstanceState;
    }
}
