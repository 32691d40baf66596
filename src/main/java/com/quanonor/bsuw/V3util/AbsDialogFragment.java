package com.quanonor.bsuw.V3util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quanonor.bsuw.base.BaseActivity;

/**
 * 对话框基类：子类给出布局、样式、动画、能否取消和窗口属性，在 onActivityCreated 中通过 mRootView 查找控件
 */
public abstract class AbsDialogFragment extends DialogFragment {

    protected Context mContext;
    protected View mRootView;

    protected abstract int getLayoutId();

    /** 对话框主题，0 为默认 */
    protected abstract int getDialogStyle();

    protected abstract boolean canCancel();

    /** 窗口动画，0 为无 */
    protected abstract int getAnimStyle();

    protected abstract void setWindowAttributes(Window window);

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mContext = requireActivity();
        mRootView = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
        Dialog dialog = getDialogStyle() == 0 ? new Dialog(mContext) : new Dialog(mContext, getDialogStyle());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mRootView);
        setCancelable(canCancel());
        dialog.setCanceledOnTouchOutside(canCancel());
        Window window = dialog.getWindow();
        if (window != null) {
            if (getAnimStyle() != 0) {
                window.setWindowAnimations(getAnimStyle());
            }
            setWindowAttributes(window);
        }
        return dialog;
    }

    /** 登录失效：清除登录信息并回到登录页 */
    public void TokenOverdue(Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity<?, ?>) activity).TokenOverdue(activity);
        }
    }
}
