/*
 * Shows a list of entries fetched from the server and opens an entry's URL in a reader screen when
 * it is tapped. initData creates the adapter on a single list and requests the data with the
 * cached authorization string. onLoadSuccess refills that same list when the reply arrives. The
 * click listener reads from this list, so it sees whatever the last successful load put there.
 */
package com.quanonor.bsuw.V3home.mineActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.BizMaleChainAdapter;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.BizMaleChainBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.view.ReadAssetsTxtActivity;
import com.quanonor.bsuw.login.model.ErrorBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 商业生态公链
 */
@CreatePresenter(UserPresenter.class)
public class BizMaleChainActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {
    private RecyclerView rvBiz;
    private BizMaleChainAdapter adapter;
    /**
     * Backing list shared with the adapter; it is created once and only its contents change, so
     * the adapter keeps seeing the same instance.
     */
    private List<BizMaleChainBean.DataBean> list;

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarView(R.id.top_view).init();
        TextView Title = (TextView) findViewById(R.id.tv_title);
        Title.setText("商业生态公链");
        rvBiz = (RecyclerView) findViewById(R.id.rv_biz);

    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_biz_male_chain;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // initToken must run before the request below, because the authorization string is built
        // from userToken.
        initToken();
        list=new ArrayList<>();
        adapter=new BizMaleChainAdapter(R.layout.biz_male_chain_item,list);
        rvBiz.setLayoutManager(new LinearLayoutManager(this));
        rvBiz.setAdapter(adapter);
        // The header value is the token type, a space, then the access token.
        getPresenter().getBizMaleChain(userToken.getToken_type() + " " + userToken.getAccess_token());

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(BizMaleChainActivity.this, ReadAssetsTxtActivity.class);
                // ReadAssetsTxtActivity is started with type 3 and the tapped entry's url;
                // position indexes the list as it stood after the last load.
                intent.putExtra("type",3);
                intent.putExtra("url",list.get(position).getUrl());
                startActivity(intent);
            }
        });
    }
    @Override
    public void onLoadSuccess(Response result) {
        // Only status 200 fills the list; any other code goes to ErrorBean.ShowError and the rows
        // already shown stay.
        if (result.code()==200){
            BizMaleChainBean bizMaleChainBean= (BizMaleChainBean) result.body();
            // The list is cleared and refilled rather than replaced, because the adapter holds
            // this list object; notifyDataSetChanged then redraws every row.
            list.clear();
            list.addAll(bizMaleChainBean.getData());
            adapter.notifyDataSetChanged();
        }else {
            ErrorBean.ShowError(result,this);
        }
    }

    @Override
    public void onLoadFail(String error) {

    }
}
