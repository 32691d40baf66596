package com.quanonor.bsuw.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter2.BBSMessageListAdapter;
import com.quanonor.bsuw.home.model.FocusResultsBean;
import com.quanonor.bsuw.home.model.RemindListBean;
import com.quanonor.bsuw.home.presenter.PublishPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@CreatePresenter(PublishPresenter.class)
public class BBSMessageActivity extends BaseActivity<IBaseView, PublishPresenter> implements IBaseView<Response> {
    private ImageView mIvMessageDelete;
    private RecyclerView mRemindList;
    private LoginBean loginBean;
    private List<RemindListBean.Data> list;
    private BBSMessageListAdapter adapter;
    private StaggeredGridLayoutManager manager;
    private RemindListBean bean;

    @Override
    public void initView() {
        mRemindList = $(R.id.remind_list);
        mIvMessageDelete = $(R.id.iv_message_delete);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");
        list = new ArrayList<>();
        adapter = new BBSMessageListAdapter(R.layout.bbs_message_list_item, list);
        manager = new StaggeredGridLayoutManager(1, RecyclerView.VERTICAL);
        mRemindList.setLayoutManager(manager);
        mRemindList.setAdapter(adapter);
        getPresenter().getRemindList("Bearer " + loginBean.getToken());
        setListener();
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.code() == 200) {
            if (response.body() instanceof RemindListBean) {
                bean = (RemindListBean) response.body();
                list.addAll(bean.getData());
                adapter.notifyDataSetChanged();
            } else if (response.body() instanceof FocusResultsBean) {
                ShowToast(((FocusResultsBean) response.body()).getMessage());
                list.clear();
                adapter.notifyDataSetChanged();
            }

        } else {
            ErrorBean.ShowError(response, this);
        }

    }

    @Override
    public void onLoadFail(String tag) {

    }

    private void setListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (!list.get(position).getData().isDelete()) {
                    if (list.get(position).getType() == 2) {
                        Intent intent = new Intent(BBSMessageActivity.this, MoreImgDetailsActivity.class);
                        intent.putExtra("orderId", list.get(position).get_id());
                        intent.putExtra("position", position);
                        intent.putExtra("intentType", "no1");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(BBSMessageActivity.this, BBSDetailActivity.class);
                        intent.putExtra("orderId", list.get(position).get_id());
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                } else {
                    ShowToast("该文章已删除，无法查看");
                }

            }
        });

        mIvMessageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().DeleteRemindNumber("Bearer " + loginBean.getToken());
            }
        });

    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_bbsmessage;
    }
}
