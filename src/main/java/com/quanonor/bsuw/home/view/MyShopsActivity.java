/*
 * Shows the signed-in user's shop. On start it requests the user's info through FriendsPresenter
 * with the access token and user id, and onLoadSuccess stores the returned FriendInfoBean and
 * fills the logo, name and status label from its merchant. The two rows read that stored bean when
 * clicked, so what they do depends on whether a response has arrived: the publish row does nothing
 * until then, and the details row opens the apply screen either plain or in edit mode. A 401 reply
 * goes to TokenOverdue and other non-200 codes go to ErrorBean.ShowError.
 */
package com.quanonor.bsuw.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.bean.FriendInfoBean;
import com.quanonor.bsuw.home.presenter.FriendsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.ImageUtils;

import retrofit2.Response;

@CreatePresenter(FriendsPresenter.class)
public class MyShopsActivity extends BaseActivity<IBaseView, FriendsPresenter> implements IBaseView<Response> {
    private TextView title;
    private RelativeLayout rlShopPublish;
    private RelativeLayout rlShopDetails;
    private ImageView ivShopicon;
    private TextView tvShopname;
    private TextView tvShopstate;
    /**
     * Set only by a 200 response and null until then, which is why both click handlers check it.
     */
    private FriendInfoBean friendInfoBean;


    @Override
    public void initView() {
        title = $(R.id.title);
        rlShopPublish = (RelativeLayout) $(R.id.rl_shop_publish);
        rlShopDetails = (RelativeLayout) $(R.id.rl_shop_details);
        ivShopicon = $(R.id.iv_shopicon);
        tvShopname = $(R.id.tv_shopname);
        tvShopstate = $(R.id.tv_shopstate);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        initId();
        title.setText("我的商铺");
        // initToken and initId run first because this call reads userToken and userId; the id is
        // turned into a String by concatenating it with an empty string.
        getPresenter().getFriendInfo(userToken.getAccess_token(), "" + userId.getUser_id());
        setListener();

    }

    //事件监听
    private void setListener() {
        rlShopPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a response is stored there is no merchant id to pass, so the tap is
                // ignored.
                if (friendInfoBean == null) {
                    return;
                }
                Intent intent = new Intent(MyShopsActivity.this, ShopADSActivity.class);
                intent.putExtra("merchant_id", friendInfoBean.getInfo().getMerchant().getMerchant_id());
                MyShopsActivity.this.startActivity(intent);
            }
        });

        rlShopDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored merchant the screen opens with no extras, as a new application;
                // with one, isChange set to true and the merchant id are added.
                Intent intent = new Intent(MyShopsActivity.this, EnterApplyForActivity.class);
                if (friendInfoBean != null) {
                    if (friendInfoBean.getInfo().getMerchant() != null){
                        intent.putExtra("isChange", true);
                        intent.putExtra("merchant_id", friendInfoBean.getInfo().getMerchant().getMerchant_id());
                    }
                }
                MyShopsActivity.this.startActivity(intent);
            }
        });

    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_my_shops;
    }

    @Override
    public void onLoadSuccess(Response data) {
        if (data.code() == 200) {
            friendInfoBean = null;
            friendInfoBean = (FriendInfoBean) data.body();
            // No merchant means the user has no shop yet, so the name field shows the apply label,
            // the icon gets an empty URL and the publish row is hidden.
            if (friendInfoBean.getInfo().getMerchant() == null) {
                tvShopname.setText("申请商铺");
                ImageUtils.LoadImage(ivShopicon, "");
                rlShopPublish.setVisibility(View.GONE);
            } else {
                ImageUtils.LoadImage(ivShopicon, friendInfoBean.getInfo().getMerchant().getLogo().getUrl());
                tvShopname.setText(friendInfoBean.getInfo().getMerchant().getName());
                // Codes 0 to 6 each map to one label; any other code leaves the label's previous
                // text in place.
                int status = friendInfoBean.getInfo().getMerchant().getStatus();
                if (status == 0) {
                    tvShopstate.setText("等待审核");
                } else if (status == 1) {
                    tvShopstate.setText("审核中");
                }else if (status == 2) {
                    tvShopstate.setText("审核通过");
                }else if (status == 3) {
                    tvShopstate.setText("审核失败");
                }else if (status == 4) {
                    tvShopstate.setText("封禁");
                }else if (status == 5) {
                    tvShopstate.setText("已经上线");
                }else if (status == 6) {
                    tvShopstate.setText("暂时闭店");
                }
            }
        } else if (data.code() == 401) {
            TokenOverdue(this);
        } else
            ErrorBean.ShowError(data, this);
    }

    @Override
    public void onLoadFail(String data) {

    }
}
