/*
 * Shows the coupon claim area: a vertical list of coupons with a horizontal strip of shops inside
 * its header. initData builds both adapters, sends one coupon request and one shop request through
 * ShopsPresenter, and wires the clicks; all responses return to onLoadSuccess and are routed by
 * body type. Tapping a shop opens NewShopDetailsActivity for its merchant, and tapping a coupon
 * claims it unless its user_coupon already has an id.
 */
package com.quanonor.bsuw.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter2.LingQuanAdapter;
import com.quanonor.bsuw.home.adapter2.LingQuanShopAdapter;
import com.quanonor.bsuw.home.model.GetYouHuiQuanBean;
import com.quanonor.bsuw.home.model.ShopListBean;
import com.quanonor.bsuw.home.model.ShopQuanBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@CreatePresenter(ShopsPresenter.class)
public class LingQuanActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response> {

    private TextView title;
    private RecyclerView rvLingQuan,rvQuanShop;
    private LingQuanAdapter lingQuanAdapter;
    private LingQuanShopAdapter lingQuanShopAdapter;
    private List<ShopQuanBean.Data> list;
    private List<ShopListBean.Data> shopList;
    /**
     * The latest responses are kept because the click listeners read merchant ids and coupon ids
     * from them by position.
     */
    private ShopListBean shopListBean;
    private ShopQuanBean shopQuanBean;
    /**
     * Position of the coupon whose claim request is in flight, so the claim response can mark that
     * row as claimed.
     */
    private int index;
    @Override
    public void initView() {
        rvLingQuan=$(R.id.rv_lingquan);
        title=$(R.id.title);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        initToken();
        title.setText("领券区");
        //初始化优惠券适配器
        initQuanList();
        //初始化店铺适配器
        initShopList();

        //网络请求
        getPresenter().getQuan("Bearer "+userToken.getAccess_token(),"");
        getPresenter().getQuanShop("Bearer "+userToken.getAccess_token(),"");

        setListener();
    }
    private void initQuanList() {

        list = new ArrayList<>();
        lingQuanAdapter = new LingQuanAdapter(R.layout.ling_quan_list_item, list);
        rvLingQuan.setLayoutManager(new LinearLayoutManager(this));
        rvLingQuan.setAdapter(lingQuanAdapter);

    }

    private void initShopList() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.ling_quan_qu_list_head, null);
        // The shop RecyclerView lives in the inflated header, not in the activity layout, so it is
        // looked up on the header view.
        rvQuanShop = inflate.findViewById(R.id.rv_quan_shop);

        shopList = new ArrayList<>();
        lingQuanShopAdapter = new LingQuanShopAdapter(R.layout.ling_quan_shop_list_item, shopList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvQuanShop.setLayoutManager(linearLayoutManager);
        rvQuanShop.setAdapter(lingQuanShopAdapter);

        lingQuanAdapter.addHeaderView(inflate);

    }

    private void setListener() {
        lingQuanShopAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(LingQuanActivity.this, NewShopDetailsActivity.class);
                // Reads from shopListBean rather than shopList, so the position indexes the most
                // recent shop response.
                intent.putExtra("merchant_id",shopListBean.getData().get(position).getMerchant_id());
                startActivity(intent);
            }
        });
        lingQuanAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // A null or empty user_coupon id means the coupon has not been claimed yet; the
                // merchant id comes from the list row and the coupon id from the latest
                // ShopQuanBean at the same position.
                if (list.get(position).getUser_coupon().getId() == null
                        ||list.get(position).getUser_coupon().getId().equals("")){
                    index=position;
                    //领取优惠券
                    getPresenter().getYouHuiQuan("Bearer "+userToken.getAccess_token(),
                            list.get(position).getMerchant().getMerchant_id(),
                            shopQuanBean.getData().get(position).getId());
                }else {
                    ShowToast("已领取，快去使用吧");
                }

            }
        });
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_ling_quan;
    }

    @Override
    public void onLoadFail(String msg) {

    }

    @Override
    public void onLoadSuccess(Response response) {
        // Both 200 and 201 count as success; 401 hands over to TokenOverdue and every other code
        // goes to ErrorBean.ShowError.
        if (response.code() == 200||response.code() == 201){
            if (response.body() instanceof ShopQuanBean){
                 shopQuanBean = (ShopQuanBean) response.body();
                list.addAll(shopQuanBean.getData());
                lingQuanAdapter.notifyDataSetChanged();
            }else if (response.body() instanceof GetYouHuiQuanBean){
                GetYouHuiQuanBean youHuiQuanBean = (GetYouHuiQuanBean) response.body();
                ShowToast(youHuiQuanBean.getMessage());
                // Writing the returned coupon_id into the row's user_coupon makes a later tap on
                // the same coupon show the already-claimed toast instead of sending another
                // request.
                list.get(index).getUser_coupon().setId(youHuiQuanBean.getData().getCoupon_id());
                lingQuanAdapter.notifyDataSetChanged();
            }else if (response.body() instanceof ShopListBean){
                 shopListBean = (ShopListBean) response.body();
                shopList.addAll(shopListBean.getData());
                lingQuanShopAdapter.notifyDataSetChanged();
            }
        }else if (response.code() == 401){
            TokenOverdue(LingQuanActivity.this);
        }else {
            ErrorBean.ShowError(response,LingQuanActivity.this);
        }
    }
}
