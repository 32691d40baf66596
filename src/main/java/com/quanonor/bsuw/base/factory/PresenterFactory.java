/*
 * Builds presenters by reflection from the class named in a @CreatePresenter annotation.
 * createFactory reads the annotation from a host class and wraps its value. createPresenter then
 * instantiates that class on each call.
 */
package com.quanonor.bsuw.base.factory;

import com.quanonor.bsuw.base.BasePresenter;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;

public class PresenterFactory<V extends IBaseView, P extends BasePresenter<V>> implements IPresenterFactory<V, P> {
    private final Class<P> mPresenterClass;


    public PresenterFactory(Class<P> mPresenterClass) {
        this.mPresenterClass = mPresenterClass;
    }


    /**
     * Returns null when clazz lacks the annotation, so callers must check before use; the raw
     * construction is unchecked against V and P.
     */
    public static <V extends IBaseView, P extends BasePresenter<V>> PresenterFactory<V, P> createFactory(Class<?> clazz) {
        CreatePresenter annotation = clazz.getAnnotation(CreatePresenter.class);
        Class<? extends BasePresenter> presenterClass = null;
        if (annotation != null) {
            presenterClass = annotation.value();
        }
        if (presenterClass != null) {
            return new PresenterFactory(presenterClass);
        }
        return null;
    }

    @Override
    public P createPresenter() {
        // Needs an accessible no-argument constructor; every call makes a new instance, and any
        // failure is printed and then rethrown unchecked.
        try {
            // 调用class的newInstance方法创建Presenter
            return mPresenterClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Presenter create failed!，please check if declaration @CreatePresenter(xxx.class) anotation or not");
        }

    }
}
