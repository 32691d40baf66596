/*
 * Shows the details of one red packet: the sender's avatar and name come from the NIM user
 * service, while the note, type, amount and receiver list come from the presenter's getRedDetail
 * request, whose response arrives in onLoadSuccess. initView binds the views before initData runs
 * init, because both the NIM callback and the response handler write into them. The progress
 * dialog opened in init is closed by either onLoadSuccess or onLoadFail.
 */
package com.quanonor.bsuw.home.im.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.adapter.RpDetailListViewAdapter;
import com.quanonor.bsuw.home.im.bean.RedPacketBean;
import com.quanonor.bsuw.home.im.bean.RedPacketDetailBean;
import com.quanonor.bsuw.home.presenter.EnvelopesPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.MyListView;
import com.quanonor.bsuw.view.im.CircleImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@CreatePresenter(EnvelopesPresenter.class)
public class RpDetailsActivity extends BaseActivity<IBaseView, EnvelopesPresenter> implements IBaseView<Response<RedPacketDetailBean>> {
    private TextView mTvContent;
    private TextView mTvPrice;
    private CircleImageView mIvIcon;
    private TextView mTvName;
    private TextView mTvNumber;
    private MyListView myListView;
    private TextView mTvRedType;

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        mTvContent = $(R.id.content);
        mTvPrice = $(R.id.price);
        mIvIcon = $(R.id.icon);
        mTvName = $(R.id.name);
        mTvNumber = $(R.id.number);
        myListView = $(R.id.listView);
        mTvRedType = $(R.id.tv_red_type);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        init();
    }

    private void init() {
        showProgreesDialog("加载中...");
        // The launching intent must carry a RedPacketBean under "obj"; its sender_id drives the
        // header lookup and its red_id the detail request.
        RedPacketBean cacheUtils = (RedPacketBean) getIntent().getSerializableExtra("obj");
        // The cached login token under "userToken" is needed below, where its type and access
        // token are joined with one space to form the request credential.
        LoginTokenBean loadCache = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        // getUserInfo reads only NIM's local cache; null means the sender is not cached yet, so
        // the else branch fetches from the server instead.
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(cacheUtils.getSender_id());
        if (userInfo != null) {
            ImageUtils.LoadImage(mIvIcon, userInfo.getAvatar());
            mTvName.setText(userInfo.getName());
            Log.e("TAG", "bean: " + cacheUtils);
        } else {
            List<String> accounts = new ArrayList<>();
            accounts.add(cacheUtils.getSender_id());
            NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallback<List<NimUserInfo>>() {
                @Override
                public void onSuccess(List<NimUserInfo> param) {
                    // The header is filled only when exactly one user comes back; on failure or
                    // exception the callbacks do nothing, leaving avatar and name blank.
                    if (param.size() == 1) {
                        ImageUtils.LoadImage(mIvIcon, param.get(0).getAvatar());
                        mTvName.setText(param.get(0).getName() + "的红包");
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
        // Sent right away in both branches, so the detail response may arrive before or after the
        // sender fetch completes.
        getPresenter().getRedDetail(loadCache.getToken_type() + " " + loadCache.getAccess_token(), cacheUtils.getRed_id());

    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_rp_details;
    }

    @Override
    public void onLoadSuccess(Response<RedPacketDetailBean> response) {
        hideProgreesDialog();
        // Only HTTP 200 fills the screen; any other code is passed to ErrorBean.ShowError.
        if (response.code() == 200) {
            RedPacketDetailBean body = response.body();
            mTvContent.setText(body.getRed().getNote());
            // Type "0" shows 普; every other value shows 拼.
            mTvRedType.setText(body.getRed().getType().equals("0") ? "普" : "拼");
            mTvPrice.setText(body.getRed().getAmount());
            List<RedPacketDetailBean.ReceiveBean> limits = new ArrayList<>();
            // Running total of money already received, parsed from each receiver's string amount,
            // used for the remaining balance.
            double ye = 0;
            for (RedPacketDetailBean.ReceiveBean data : body.getReceive()) {
                ye += Double.parseDouble(data.getMoney());
                // Receivers found in NIM's local cache get avatar and name; uncached ones are
                // added unchanged, with no server fetch.
                NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(data.getUser_id());
                if (userInfo != null) {
                    data.setAverUrl(userInfo.getAvatar());
                    data.setUserName(userInfo.getName());
                }
                limits.add(data);
            }

            // Compares the packet count as text with the receiver count, e.g. number "5" and 5
            // receivers gives "5个红包，已经被领完"; with amount "10", number "5" and receipts 3.5 and 1.5
            // the else branch shows "已领取2/5个红包，剩余5.0元".
            if (body.getRed().getNumber().equals(body.getReceive().size()+"")){
                mTvNumber.setText(body.getRed().getNumber() + "个红包，已经被领完");
            }else {
                mTvNumber.setText("已领取" + body.getReceive().size() + "/" + body.getRed().getNumber() + "个红包，剩余" + (Double.parseDouble(body.getRed().getAmount()) - ye) + "元");
            }
            myListView.setAdapter(new RpDetailListViewAdapter(limits));

        } else {
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String msg) {
        // A failed load only closes the dialog; no message is shown.
        hideProgreesDialog();

    }
}
