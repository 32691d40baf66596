package com.quanonor.bsuw.home.view;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter2.ShopListAdapter;
import com.quanonor.bsuw.home.model.ShopListBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 附近的商家
 */
@CreatePresenter(ShopsPresenter.class)
public class ShopListActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response> {
    private RecyclerView rvShop;
    private ShopListAdapter adapter;
    private List<ShopListBean.Data> list;
    private String next;
    private double lat, lng;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_shop_list;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).fitsSystemWindows(true).init();
        ((TextView) $(R.id.tv_title)).setText("附近商家");
        rvShop = $(R.id.rv_shop);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        list = new ArrayList<>();
        adapter = new ShopListAdapter(R.layout.shop_list_item, list);
        rvShop.setLayoutManager(new LinearLayoutManager(this));
        rvShop.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(ShopListActivity.this, NewShopDetailsActivity.class);
                intent.putExtra("merchant_id", list.get(position).getMerchant_id());
                startActivity(intent);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (TextUtils.isEmpty(next)) {
                    adapter.loadMoreEnd();
                } else {
                    getPresenter().ShopList("Bearer " + userToken.getAccess_token(), "10", next, "distance", lat, lng);
                }
            }
        }, rvShop);
        locate();
        getPresenter().ShopList("Bearer " + userToken.getAccess_token(), "10", "", "distance", lat, lng);
    }

    //上一次定位的位置（进入前已检查定位权限和GPS）
    private void locate() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                    return;
                }
            }
        } catch (SecurityException ignored) {
        }
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.code() == 200) {
            if (response.body() instanceof ShopListBean) {
                ShopListBean bean = (ShopListBean) response.body();
                next = bean.getMeta() == null ? null : bean.getMeta().getNext();
                list.addAll(bean.getData());
                adapter.loadMoreComplete();
                adapter.notifyDataSetChanged();
            }
        } else if (response.code() == 401) {
            TokenOverdue(this);
        } else {
            ErrorBean.ShowError(response, this);
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onLoadFail(String msg) {
        adapter.loadMoreFail();
    }
}
