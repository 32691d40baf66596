/*
 * Shows one saved item in full: its body text with emoji faces drawn in, the author's avatar and
 * name, and the time it was saved. actionStart is the way in; it puts the DataBeanX into the
 * intent under "content", and initData reads it back as a Serializable extra to fill the views.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.CollectUWBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.emoji.MoonUtil;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.im.CircleImageView;

import retrofit2.Response;

public class CollectUWDetailsActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {
    private TextView tvContent,tvCollectName,tvCollectTime;
    private CircleImageView civCollectHead;
    private CollectUWBean.DataBeanX content;

    public static void actionStart(Context context, CollectUWBean.DataBeanX data){
        Intent intent = new Intent(context, CollectUWDetailsActivity.class);
        intent.putExtra("content", data);
        context.startActivity(intent);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_collect_uwdetails;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        ((TextView)findViewById(R.id.tv_title)).setText("收藏详情");
        tvContent = findViewById(R.id.tv_content);
        civCollectHead = findViewById(R.id.civ_collect_head);
        tvCollectName = findViewById(R.id.tv_collect_name);
        tvCollectTime = findViewById(R.id.tv_collect_time);
    }

    @Override
    public void initData(Bundle bundle) {
        // Relies on the activity having been started through actionStart, which always sets this
        // extra.
        content = (CollectUWBean.DataBeanX) getIntent().getSerializableExtra("content");
        // The body is cast to String before MoonUtil renders it into tvContent.
        MoonUtil.identifySmallFaceExpression(this,tvContent,(String)content.getData().getBody(),0);
        ImageUtils.LoadImageHead(civCollectHead,content.getUser_info().getData().getAvatar());
        tvCollectName.setText(content.getUser_info().getData().getUsername());
        tvCollectTime.setText(content.getCreated_at_p());
    }

    /**
     * No request is made from this screen, so these callbacks stay empty.
     */
    @Override
    public void onLoadSuccess(Response response) {

    }

    @Override
    public void onLoadFail(String msg) {

    }
}
