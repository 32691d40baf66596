/*
 * A red-packet dialog that shows the sender's avatar and name plus the packet note, and claims the
 * packet through the openRed API. initData stores the packet and fetches the sender's profile; its
 * callback writes into views that onCreate creates when Dialog first shows, so it relies on
 * onCreate having run by then. Tapping the open image starts a spinning animation and sends the
 * request, and isClick blocks repeat taps until a failure resets it. A 204 response hides the
 * button, opens RpDetailsActivity with the same packet and dismisses the dialog. Any other
 * response or an error stops the spin and re-enables the button.
 */
package com.quanonor.bsuw.home.im.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.home.im.animation.RotateAnimation;
import com.quanonor.bsuw.home.im.bean.RedPacketBean;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.im.CircleImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * 红包
 */
public class OpenRpActivity extends Dialog implements View.OnClickListener {

    private CircleImageView mIvIcon;

    private ImageView mIvClose;

    private ImageView mIvOpen;

    private TextView mTvName;

    private TextView mTvNoTip;

    private TextView mTvLook;

    private RedPacketBean redPacketBean;


    private NimUserInfo userInfo;
    private View view;

    public OpenRpActivity(@NonNull Context context) {
        // The dialog uses the Jrmf_b_DialogTheme style rather than the default dialog theme.
        super(context, R.style.Jrmf_b_DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent and kept in view, so initView can look up
        // children on it.
        view = LayoutInflater.from(getContext()).inflate(R.layout.activity_open_rp, null);
        setContentView(view);
        initView();
        initListener();
    }

    public void initData(RedPacketBean redPacketBean) {

        this.redPacketBean = redPacketBean;

        String sender_id = this.redPacketBean.getSender_id();

        List<String> list = new ArrayList<>();
        list.add(sender_id);
        NIMClient.getService(UserService.class).fetchUserInfo(list).setCallback(new RequestCallback<List<NimUserInfo>>() {

            @Override
            public void onSuccess(List<NimUserInfo> param) {

                // Only a reply with exactly one profile updates the header; any other size leaves
                // the default views unchanged.
                if (param.size() == 1) {
                    userInfo = param.get(0);

                    // The avatar is loaded only when the profile has a non-empty URL; otherwise
                    // the layout's default image stays.
                    if (!TextUtils.isEmpty(userInfo.getAvatar())){
                        ImageUtils.LoadImage(mIvIcon, userInfo.getAvatar());
                    }

                    mTvName.setText(userInfo.getName() + "的红包");
                    mTvNoTip.setText(OpenRpActivity.this.redPacketBean.getNote());
                }
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    public void initView() {
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mIvIcon = (CircleImageView) view.findViewById(R.id.iv_header);
        mIvOpen = (ImageView) view.findViewById(R.id.iv_open_rp);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvNoTip = (TextView) view.findViewById(R.id.tv_no_rp);
        mTvLook = (TextView) view.findViewById(R.id.tv_look_others);

        // The "look at others" link starts hidden, and the success path hides it again.
        mTvLook.setVisibility(View.GONE);
    }

    private void initListener() {
        mIvClose.setOnClickListener(this);
        mIvOpen.setOnClickListener(this);
        mTvLook.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mIvClose) {
            dismiss();
        } else if (v == mIvOpen) {

            // Blocks a second claim request while one is in flight or after a successful claim.
            if (isClick) return;
            isClick = true;

            RotateAnimation rotateAnimation = new RotateAnimation();
            // The rotation repeats until clearAnimation runs in one of the response handlers.
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            mIvOpen.startAnimation(rotateAnimation);

            getRp();
        } else if (v == mTvLook) {

        }

    }

    /**
     * True from the tap until a failure resets it; it stays true after success because the dialog
     * is dismissed.
     */
    private boolean isClick;

    @SuppressLint("CheckResult")
    private void getRp() {

        LoginTokenBean bean = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        // The Authorization value is the cached token type, a space, then the access token, read
        // from the "userToken" cache entry.
        String auth = bean.getToken_type() + " " + bean.getAccess_token();

        FormBody.Builder params = new FormBody.Builder();
        params.add("red_id", redPacketBean.getRed_id());

        ApiFactoryV3.getwApi().openRed(auth, params.build())
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> {

                    // The spin stops before the status is checked, so it ends on both the success
                    // and the error path.
                    mIvOpen.clearAnimation();

                    //领取成功，隐藏红包图片
                    if (response.code() == 204) {

                        mIvOpen.setVisibility(View.GONE);
                        mTvLook.setVisibility(View.GONE);

                        Toast.makeText(getContext(), "领取成功", Toast.LENGTH_SHORT).show();

                        //查看红包详情
                        Intent intent = new Intent(getContext(), RpDetailsActivity.class);
                        intent.putExtra("obj", redPacketBean);
                        getContext().startActivity(intent);
                        dismiss();
                    }else {
                        isClick = false;
                        ErrorBean.ShowError(response, getContext());
                    }
                }, throwable -> {

                    // A transport error also re-enables the button so the user can retry.
                    isClick = false;

                    Toast.makeText(getContext(), "领取失败", Toast.LENGTH_SHORT).show();
                    mIvOpen.clearAnimation();
                });

    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, @Nullable Menu menu, int deviceId) {

    }
}
