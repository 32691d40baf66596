/*
 * Declares one factory method that builds a presenter bound to a view type.
 */
package com.quanonor.bsuw.base.factory;

import com.quanonor.bsuw.base.BasePresenter;
import com.quanonor.bsuw.base.IBaseView;

public interface IPresenterFactory<V extends IBaseView, P extends BasePresenter<V>> {

    /**
     * 创建Presenter
     */
    P createPresenter();
}
