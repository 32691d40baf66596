package com.quanonor.bsuw.home.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.TemporaryInfoBean;
import com.quanonor.bsuw.api.ApiSubscriber;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.home.im.action.BaseAction;
import com.quanonor.bsuw.home.im.action.CameraAction;
import com.quanonor.bsuw.home.im.action.CollectAction;
import com.quanonor.bsuw.home.im.action.EmergencyAction;
import com.quanonor.bsuw.home.im.action.FileAction;
import com.quanonor.bsuw.home.im.action.HeYueAction;
import com.quanonor.bsuw.home.im.action.ImageAction;
import com.quanonor.bsuw.home.im.action.MapAction;
import com.quanonor.bsuw.home.im.action.RedEnvelopeAction;
import com.quanonor.bsuw.home.im.action.SnapChatAction;
import com.quanonor.bsuw.home.im.holder.MsgViewHolderBase;
import com.quanonor.bsuw.util.im.NimUserInfoCache;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 单聊：好友之间可开密聊；与聊天室成员的临时会话不能开密聊
 */
@CreatePresenter(UserPresenter.class)
public class P2PMessageActivity extends BaseMessageActivity {

    /**
     * The one live chat screen, reachable from elsewhere. initData sets it. onDestroy clears it
     * only while it still points at the instance being destroyed.
     */
    public static P2PMessageActivity p2PMessageActivity;

    /** 密聊开关所在栏：是好友时显示 */
    public View ll_close_chat;

    /**
     * The account and name travel as the "account" and "name" extras. A null or empty name is
     * later replaced by the cached user name.
     */
    public static void actionStart(Context context, String account, String name) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected SessionTypeEnum getSessionType() {
        return SessionTypeEnum.P2P;
    }

    @Override
    protected List<BaseAction> createActions() {
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new ImageAction());
        actions.add(new CameraAction());
        actions.add(new SnapChatAction());
        actions.add(new FileAction());
        actions.add(new MapAction());
        actions.add(new CollectAction());
        actions.add(new RedEnvelopeAction());
        actions.add(new HeYueAction());
        actions.add(new EmergencyAction());
        return actions;
    }

    @Override
    public void initView() {
        super.initView();
        ll_close_chat = findViewById(R.id.ll_close_chat);
        // The more button is hidden in every one-to-one chat.
        findViewById(R.id.tv_more).setVisibility(View.GONE);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // This is assigned before super.initData, so anything that call triggers already finds
        // this instance through the static field.
        p2PMessageActivity = this;
        super.initData(savedInstanceState);
        // With no name passed, the title falls back to the cached NIM name, then to the raw
        // account when that is missing or empty.
        if (TextUtils.isEmpty(name)) {
            NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
            tvTitle.setText(user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : account);
        }
        // 是否好友/临时会话：决定能否开密聊
        getPresenter().getTemporaryInfo("Bearer " + userToken.getAccess_token(), account, new TemporaryInfoSubscriber(this));
    }

    @Override
    public void onLoadSuccess(Response response) {
        // TemporaryInfoBean results stop here, so the base handler never sees them. Every other
        // response body goes on to super.
        if (response.body() instanceof TemporaryInfoBean) {
            // 密聊栏的显示由 TemporaryInfoSubscriber 处理
            return;
        }
        super.onLoadSuccess(response);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If a newer chat has already replaced the reference, it is left alone.
        if (p2PMessageActivity == this) {
            p2PMessageActivity = null;
        }
        // This is reset on every destroy, whether or not the static reference was this instance.
        MsgViewHolderBase.isChat = false;
    }

    /**
     * Static nested class, so it reaches the activity only through the field set in its
     * constructor.
     */
    static class TemporaryInfoSubscriber extends ApiSubscriber<Response<TemporaryInfoBean>> {

        private final P2PMessageActivity activity;

        TemporaryInfoSubscriber(P2PMessageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onNext(Response<TemporaryInfoBean> response) {

            Log.e("TAG", "TemporaryInfoBean..." + response);

            // This runs even when the body is null. The secret chat bar is then left as it was.
            if (response != null) {
                activity.onLoadSuccess(response);
            }
            if (response != null && response.body() != null) {

                Log.e("TAG", "TemporaryInfoBean...friend..." + response.body().getFriend());

                // friend == 0 hides the secret chat bar. Any other value shows it, as in a chat
                // between friends.
                if (response.body().getFriend() == 0) {
                    activity.ll_close_chat.setVisibility(View.GONE);
                } else {
                    activity.ll_close_chat.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            // The throwable's message may be null and is passed on as is.
            activity.onLoadFail(t.getMessage());
        }
    }
}
