/*
 * Shows a confirmation dialog whose behaviour is chosen by the "type" argument. Only "black" is
 * handled: it asks whether to blacklist friend_id. Pressing sure sends that request with the
 * cached bearer token. Each reply first refreshes the cached token from its authorization header.
 * A 201 then dismisses the dialog with a toast, and any other code goes to ErrorBean.ShowError.
 */
package com.quanonor.bsuw.V3util.fragmentDialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3util.AbsDialogFragment;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;

import retrofit2.Response;

public class AskDialog extends AbsDialogFragment {

    private TextView tvCancel,tvSure,tvAsk;
    private String type;
    private LoginTokenBean userToken;
    private int friend_id;

    @Override
    protected void setWindowAttributes(Window window) {
        DisplayMetrics metric = new DisplayMetrics();
        //获取界面尺寸
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

        //获取宽度
        int mScreenWidth = metric.widthPixels;

        // The width is 85% of the screen width, so 1080 px gives 918 px; the height wraps the
        // layout.
        window.setLayout((int) (mScreenWidth * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.drawable.friend_info_card_bg_circle);
    }

    @Override
    protected boolean canCancel() {
        // Reported to AbsDialogFragment as not cancelable, so the paths that call dismiss() here
        // are tv_cancel and a 201 reply.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ask_dialog;
    }

    @Override
    protected int getDialogStyle() {
        return 0;
    }

    @Override
    protected int getAnimStyle() {
        return R.style.BottomDialog_Animation;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle=getArguments();
        // With no arguments the views are never bound and no listeners are set, so neither button
        // responds.
        if(bundle==null)return;
        type=bundle.getString("type");
        friend_id=bundle.getInt("friend_id");

        // The token is read once here; setBlackList needs it non-null to build the Authorization
        // header.
        userToken = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");

        tvCancel=mRootView.findViewById(R.id.tv_cancel);
        tvSure=mRootView.findViewById(R.id.tv_sure);
        tvAsk=mRootView.findViewById(R.id.tv_ask);

        init();
    }

    private void init() {

        // For any other type the layout's own text stays, and tv_sure does nothing.
        if(type.equals("black"))
            tvAsk.setText("确定要把好友加入黑名单?");

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type.equals("black")){
                    setBlackList();
                }
            }
        });
    }

    private void setBlackList() {
        ApiFactoryV3
                .getwApi()
                .setBlackList(friend_id+"","Bearer " + userToken.getAccess_token())
                .compose(ApiUtils.getScheduler())
                .subscribe(this::onLoadSuccess, throwable -> {
                });
    }
    private void onLoadSuccess(Response value) {

        // A returned authorization header replaces the cached token; substring(7) drops the 7
        // characters of the "Bearer " prefix that requests add.
        if (value.headers().get("authorization") != null) {
            userToken.setAccess_token(value.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (value.code() == 201) {
            dismiss();
            Toast.makeText(mContext,"已加入黑名单",Toast.LENGTH_SHORT).show();
        }else {
            ErrorBean.ShowError(value,mContext);
        }
    }
}
