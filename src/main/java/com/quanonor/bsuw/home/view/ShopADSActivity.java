package com.quanonor.bsuw.home.view;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter2.ShopAdsAdapter;
import com.quanonor.bsuw.home.model.NewShopDetailsBean;
import com.quanonor.bsuw.home.model.ShopEnterForBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 店铺广告：查看、发布、左滑删除
 */
@CreatePresenter(ShopsPresenter.class)
public class ShopADSActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response> {
    private RecyclerView rvAds;
    private ShopAdsAdapter adapter;
    private List<NewShopDetailsBean.Data.Ads.Data3> ads;
    private String merchant_id;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_shop_ads;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).fitsSystemWindows(true).init();
        ((TextView) $(R.id.tv_title)).setText("店铺广告");
        rvAds = $(R.id.rv_ads);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        merchant_id = getIntent().getStringExtra("merchant_id");
        initToken();
        ads = new ArrayList<>();
        adapter = new ShopAdsAdapter(R.layout.shop_youhui_item, ads);
        rvAds.setLayoutManager(new LinearLayoutManager(this));
        rvAds.setAdapter(adapter);
        new ItemTouchHelper(new ItemDragAndSwipeCallback(adapter)).attachToRecyclerView(rvAds);
        adapter.enableSwipeItem();
        adapter.setOnItemSwipeListener(new OnItemSwipeListener() {
            private String id;

            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
                id = ads.get(pos).getId();
            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
                getPresenter().deleteShopADS("Bearer " + userToken.getAccess_token(), id);
            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
            }
        });
        $(R.id.tv_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopADSActivity.this, PublishShopCommentActivity.class);
                intent.putExtra("pType", "ads");
                intent.putExtra("merchant_id", merchant_id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter().getShopADS("Bearer " + userToken.getAccess_token(), merchant_id);
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.code() == 200) {
            if (response.body() instanceof NewShopDetailsBean.Data.Ads) {
                ads.clear();
                ads.addAll(((NewShopDetailsBean.Data.Ads) response.body()).getData());
                adapter.notifyDataSetChanged();
            } else if (response.body() instanceof ShopEnterForBean) {
                ShowToast(((ShopEnterForBean) response.body()).getMessage());
            }
        } else if (response.code() == 401) {
            TokenOverdue(this);
        } else {
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String msg) {

    }
}
