/*
 * Base fragment that builds its view once and defers a one-time data load until the fragment is
 * both visible and has a view. Subclasses supply initView, findViewById, init and loadDataStart,
 * and onCreateView runs the first three in that order before loading the cached "user" LoginBean.
 * Visibility arrives through setUserVisibleHint, and mHaveLoadData stops loadDataStart from
 * running again once either callback has run it.
 */
package com.quanonor.bsuw.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;

public abstract class BaseLazyFragment extends Fragment {

    /**
     * Set true on the first visible hint and never reset here.
     */
    public boolean isFragmentVisible;

    /**
     * 标志位，是否已被加载过一次，第二次就不再去请求数据了
     */
    public boolean mHaveLoadData;
    private View mView;
    public LoginBean loginBean;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A kept view is returned as is, so setup and the load check are skipped on re-creation.
        if (mView != null) {
            return mView;
        }
        mView = initView(inflater, container, savedInstanceState);
        findViewById(mView);
        init();
        loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");
        if (!mHaveLoadData && isFragmentVisible) {
            loadDataStart();
            mHaveLoadData = true;
        }
        return mView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isFragmentVisible = true;
        }
        if (mView == null) {
            return;
        }
        if (!mHaveLoadData && isVisibleToUser) {
            loadDataStart();
            mHaveLoadData = true;
        }
    }

    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void findViewById(View view);

    protected abstract void init();

    protected abstract void loadDataStart();
}
