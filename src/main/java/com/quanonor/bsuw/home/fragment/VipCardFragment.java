/*
 * Shows the user's membership cards in a vertical list and opens a card's details screen when a
 * row is tapped. The list field backs the adapter, and the item listener reads from it by
 * position. On view creation the cached token is read, the adapter is bound and the card request
 * is sent. The response handler first stores any renewed access token the server sent back, then
 * fills the list on 200. On 401 it hands off to the base class's re-login handling, and on other
 * codes it shows the error.
 */
package com.quanonor.bsuw.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.api.ApiFactoryNET;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.home.adapter2.VipCardAdapter;
import com.quanonor.bsuw.home.model.VipCardListBean;
import com.quanonor.bsuw.home.view.VIPDetailsActivity;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

//会员卡fragment
public class VipCardFragment extends BaseFragment {
    private RecyclerView rvVipCard;

    private LoginTokenBean userToken;
    private VipCardAdapter adapter;
    private VipCardListBean vipCardListBean;
    private List<VipCardListBean.Data>list;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_card, container, false);
        rvVipCard = view.findViewById(R.id.rv_vip_card);

        // Loaded before init() because getVIPCrad dereferences the token to build the
        // Authorization header.
        userToken = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        init();
        return view;
    }

    private void init() {
        list=new ArrayList<>();
        adapter=new VipCardAdapter(R.layout.vip_item,list);
        rvVipCard.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvVipCard.setAdapter(adapter);
        getVIPCrad();
        // The card number of the tapped row is the only data passed to the details screen.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(getActivity(), VIPDetailsActivity.class);
                intent.putExtra("card_no",list.get(position).getCard_no());
                startActivity(intent);
            }
        });
    }

    /**
     * The header is the token type plus a space plus the access token; failures are swallowed by
     * the empty error handler.
     */
    private void getVIPCrad() {
        ApiFactoryNET
                .getwApiNET()
                .getVipCardList(userToken.getToken_type()+" "+userToken.getAccess_token())
                .compose(ApiUtils.getScheduler())
                .subscribe(
                        response -> onLoadSuccess(response),
                        error -> {
                        });
    }

    private void onLoadSuccess(Response response) {
        // The header is checked before the status code, so a renewed token is saved even on error
        // responses. The first seven characters are dropped, so for a value like "Bearer abc" the
        // stored token becomes "abc". Only the access token changes, and it is written back to the
        // cache so later requests use it.
        if ( response.headers().get("authorization")!=null){
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken",userToken);
        }
        if (response.code()==200){
            // Cards are appended to the current list, not swapped in; a 200 with some other body
            // type does nothing.
            if (response.body() instanceof VipCardListBean){
                vipCardListBean=(VipCardListBean)response.body();
                list.addAll(vipCardListBean.getData());
                adapter.notifyDataSetChanged();
            }
        }else if (response.code()==401){
            //重新登录
            TokenOverdue(getActivity());
        }else {
            ErrorBean.ShowError(response,getActivity());
        }
    }
}
