/*
 * Lists the user's coupons. initData creates an empty list, requests coupons through
 * ShopsPresenter with a Bearer token, and binds a MyYouHuiQuanAdapter to that same list, which
 * onLoadSuccess later appends to. Tapping a child view of an item opens PayQRActivity for that
 * coupon, and the top row opens LingQuanActivity.
 */
package com.quanonor.bsuw.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter2.MyYouHuiQuanAdapter;
import com.quanonor.bsuw.home.model.ShopQuanBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@CreatePresenter(ShopsPresenter.class)
public class MyYouHuiQuanActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response> {
    private LinearLayout llLingQuanQu;
    private RecyclerView rvMyQuan;
    private ShopQuanBean shopQuanBean;
    private List<ShopQuanBean.Data> list;
    private MyYouHuiQuanAdapter adapter;


    @Override
    public void initView() {
        // Dark status bar icons on a white bar, with the content kept clear of the system windows.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .init();
        llLingQuanQu = $(R.id.ll_lingquanqu);
        rvMyQuan = $(R.id.rv_my_quan);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        // The adapter holds this same list instance, so addAll in onLoadSuccess followed by
        // notifyDataSetChanged is enough to show the new items.
        list = new ArrayList<>();
        getPresenter().getMyYouHuiQuanList("Bearer " + userToken.getAccess_token(), "10", "");
        adapter = new MyYouHuiQuanAdapter(R.layout.ling_quan_list_item, list);
        rvMyQuan.setLayoutManager(new LinearLayoutManager(this));
        rvMyQuan.setAdapter(adapter);
        setListener();

    }

    private void setListener() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(MyYouHuiQuanActivity.this, PayQRActivity.class);
                // position indexes list directly because the adapter was built on it; the coupon
                // id and its merchant's id are passed as quanid and merchant_id.
                intent.putExtra("quanid", list.get(position).getId());
                intent.putExtra("merchant_id", list.get(position).getMerchant().getMerchant_id());
                startActivity(intent);
            }
        });

        llLingQuanQu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyYouHuiQuanActivity.this, LingQuanActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_my_you_hui_quan;
    }

    @Override
    public void onLoadSuccess(Response data) {
        // Any non-200 code, 401 included, goes to ErrorBean.ShowError; there is no token-expiry
        // branch here.
        if (data.code() == 200) {
            // Only a ShopQuanBean body is used, and a 200 reply with another body type is dropped
            // silently; each successful reply adds to the items already shown instead of replacing
            // them.
            if (data.body() instanceof ShopQuanBean) {
                shopQuanBean = (ShopQuanBean) data.body();
                list.addAll(shopQuanBean.getData());
                adapter.notifyDataSetChanged();
            }
        } else
            ErrorBean.ShowError(data, this);
    }

    @Override
    public void onLoadFail(String data) {

    }
}
