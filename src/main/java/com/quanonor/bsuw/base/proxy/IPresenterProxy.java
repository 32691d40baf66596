/*
 * Lets an implementing host expose its presenter and read or replace the factory that builds it;
 * no call order is fixed here.
 */
package com.quanonor.bsuw.base.proxy;

import com.quanonor.bsuw.base.BasePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.base.factory.IPresenterFactory;

/**
 * 用于被代理的基类，例如可以继承{@link android.support.v4.app.Fragment} Activity,
 * 当然也可以继承自ListFragment 等
 *
 */

public interface IPresenterProxy<V extends IBaseView, P extends BasePresenter<V>> {
    P getPresenter();

    IPresenterFactory<V, P> getPresenterFactory();

    void setPresenterFactory(IPresenterFactory<V, P> factory);
}
