/*
 * Lists the dishes of one merchant, named by the merchant_id intent extra, and lets the user like
 * a dish or open its detail screen. initData builds the adapter over a shared list and asks
 * ShopsPresenter for the dishes. The dish list and any like reply both come back through
 * onLoadSuccess, which tells them apart by status code. A 200 with a ShopCaiDanBean body fills the
 * list, and a 204 marks the dish at index as liked.
 */
package com.quanonor.bsuw.home.view;

import android.content.Intent;
import android.os.Bundle;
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
import com.quanonor.bsuw.home.adapter2.CaiDanAdapter;
import com.quanonor.bsuw.home.model.ShopCaiDanBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Implementing IBaseView<Response> means both the list request and the like request report back
 * through the single onLoadSuccess below.
 */
@CreatePresenter(ShopsPresenter.class)
public class CaiDanActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response> {
    private TextView title;
    private RecyclerView rvCaiDan;
    /**
     * Read once from the intent in initData and sent unchanged to getShopCaiDan.
     */
    private String merchant_id;

    private CaiDanAdapter caiDanAdapter;
    /**
     * Shared by reference with caiDanAdapter, so the screen updates by changing this list and then
     * calling notifyDataSetChanged.
     */
    private List<ShopCaiDanBean.Data> list;
    /**
     * Position of the last dish whose like control was tapped; the 204 branch of onLoadSuccess
     * edits the dish at this position.
     */
    private int index;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_cai_dan;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).fitsSystemWindows(true).init();
        title = $(R.id.tv_title);
        rvCaiDan = $(R.id.rv_caidan);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        merchant_id = getIntent().getStringExtra("merchant_id");
        // Runs before userToken is read for the request below.
        initToken();
        title.setText("推荐菜");
        // The list must exist before the adapter is built on it and before any response arrives.
        list = new ArrayList<>();
        caiDanAdapter = new CaiDanAdapter(R.layout.caidan_list_item, list);
        rvCaiDan.setLayoutManager(new LinearLayoutManager(this));
        rvCaiDan.setAdapter(caiDanAdapter);
        // The access token is sent with a "Bearer " prefix.
        getPresenter().getShopCaiDan("Bearer " + userToken.getAccess_token(), merchant_id);
        setListener();
    }

    private void setListener() {

        caiDanAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                index = position;
                // A dish already voted on only gets a toast. Otherwise the like request goes out,
                // and index remembers which row to update.
                if (!list.get(position).isIs_vote()) {
                    getPresenter().ShopCaiPinLike("Bearer " + userToken.getAccess_token(), list.get(position).getId());
                } else {
                    ShowToast("你已经点过赞了");
                }
            }
        });
        caiDanAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(CaiDanActivity.this, ShopCaiDetailActivity.class);
                // The detail screen receives the dish id under the cai_id extra.
                intent.putExtra("cai_id", list.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLoadSuccess(Response response) {
        // A 200 reply with a ShopCaiDanBean body appends its data to list. A 200 with any other
        // body type is ignored.
        if (response.code() == 200) {
            if (response.body() instanceof ShopCaiDanBean) {
                ShopCaiDanBean shopCaiDanBean = (ShopCaiDanBean) response.body();
                list.addAll(shopCaiDanBean.getData());
                caiDanAdapter.notifyDataSetChanged();
            }
        } else if (response.code() == 204) {
            // A 204 is treated as the like reply. For example, good_count 7 at index becomes 8 and
            // is_vote turns true, so a later tap on that row only shows the toast.
            ShowToast("点赞成功");
            int count = list.get(index).getGood_count();
            list.get(index).setGood_count(count + 1);
            list.get(index).setIs_vote(true);
            caiDanAdapter.notifyDataSetChanged();
        } else {
            // Any other status code is handed to ErrorBean.ShowError together with this activity.
            ErrorBean.ShowError(response, this);
        }
    }
    @Override
    public void onLoadFail(String msg) {
    }
}
