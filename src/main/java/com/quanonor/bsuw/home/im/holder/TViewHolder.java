package com.quanonor.bsuw.home.im.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表项视图：inflate 一次，refresh 绑定数据
 */
public abstract class TViewHolder {

    protected Context context;
    protected View view;

    public View getView(Context context, ViewGroup parent) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(getResId(), parent, false);
        inflate();
        return view;
    }

    protected abstract int getResId();

    protected abstract void inflate();

    public abstract void refresh(Object item);
}
