/*
 * Shows the signed-in user's coupons as a vertical list. On view creation it reads the cached
 * login token, binds an adapter to an empty list, sends the coupon request and sets the row
 * listener. When a 200 response arrives, the returned coupons are appended to that same list.
 * Tapping a child view in a row opens the payment QR screen for that coupon. The adapter and the
 * click listener share the list field, so an adapter position indexes straight into it.
 */
package com.quanonor.bsuw.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.api.ApiFactoryNET;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.home.adapter2.MyYouHuiQuanAdapter;
import com.quanonor.bsuw.home.model.ShopQuanBean;
import com.quanonor.bsuw.home.view.PayQRActivity;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

// 优惠券
public class CouponFragment extends Fragment {

    private LoginTokenBean userToken;
    private RecyclerView rvCoupon;
    private List<ShopQuanBean.Data>list;
    private MyYouHuiQuanAdapter adapter;
    private ShopQuanBean shopQuanBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        rvCoupon = view.findViewById(R.id.rv_coupon);
        // The token must be loaded before init() runs, because the request builds its header from
        // it; a missing cache entry would fail there.
        userToken = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        init();
        return view;
    }

    private void init() {
        // The adapter keeps this same list instance, so adding to it and calling
        // notifyDataSetChanged is how new rows appear.
        list=new ArrayList<>();
        adapter=new MyYouHuiQuanAdapter(R.layout.shop_details_quan_item,list);
        rvCoupon.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvCoupon.setAdapter(adapter);
        getMyYouHuiQuan();
        setListener();
    }

    /**
     * The header value is the token type, one space, then the access token. The error handler is
     * empty, so a network failure leaves the list empty and shows nothing.
     */
    private void getMyYouHuiQuan() {
        ApiFactoryNET
                .getwApiNET()
                .getMyYouHuiQuanList(userToken.getToken_type() + " " + userToken.getAccess_token(), "20", "")
                .compose(ApiUtils.getScheduler())
                .subscribe(
                        response -> onLoadSuccess(response),
                        error -> {
                        });
    }

    /**
     * A 200 whose body is not a ShopQuanBean is ignored. Results are appended to the current
     * entries rather than replacing them. Any other status code goes to the shared error display.
     */
    public void onLoadSuccess(Response response) {
        if (response.code() == 200) {
            if (response.body() instanceof ShopQuanBean) {
                shopQuanBean = (ShopQuanBean) response.body();
                list.addAll(shopQuanBean.getData());
                adapter.notifyDataSetChanged();
            }
        }else {
            ErrorBean.ShowError(response,getActivity());
        }
    }

    private void setListener() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(getActivity(), PayQRActivity.class);
                // Both the coupon id and the merchant id come from the row at the tapped position,
                // so the coupon must carry a merchant.
                intent.putExtra("quanid",list.get(position).getId());
                intent.putExtra("merchant_id",list.get(position).getMerchant().getMerchant_id());
                startActivity(intent);

            }
        });
    }
}
