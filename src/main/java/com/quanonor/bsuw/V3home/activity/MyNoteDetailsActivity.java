/*
 * Shows one note's content as a scrolling list under a title header, loaded through the presenter
 * with the id passed in the launching intent. initData builds the list, adapter and header before
 * sending the request, so onLoadSuccess can set the title and refill the shared contentList. A
 * more button toggles a popup whose two entries open the edit or share screen for a result.
 * Returning from edit reloads the note, returning from share closes this screen, and both pass
 * RESULT_OK back to the caller.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.ArticleContentAdapter;
import com.quanonor.bsuw.V3home.presenter.ArticlePresenter;
import com.quanonor.bsuw.V3model.ArticleDetailsBean;
import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.V3util.PopupWindowUtil;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The presenter type comes from this annotation; getPresenter() is called for every load.
 */
@CreatePresenter(ArticlePresenter.class)
public class MyNoteDetailsActivity extends BaseActivity<IBaseView, ArticlePresenter> implements IBaseView<Response> {

    private RecyclerView rvNoteContent;
    /**
     * The adapter is given this exact list, so it is cleared and refilled in place rather than
     * replaced; a new list would not reach the adapter.
     */
    private List<ContentBody> contentList;
    private ArticleContentAdapter adapter;

    private RelativeLayout rlMore;
    /**
     * Created on the first tap and reused on later taps.
     */
    private PopupWindow morePop;
    private View morePopView;

    private TextView tvNoteTitle;

    /**
     * Read from the intent extra "post_id" and reused for every reload and for the edit and share
     * screens; it is null if the launcher did not set it.
     */
    private String post_id;

    private ArticleDetailsBean bean;

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        rvNoteContent = (RecyclerView) findViewById(R.id.rv_note_content);

        rlMore = (RelativeLayout) findViewById(R.id.rl_more);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        post_id = getIntent().getStringExtra("post_id");
        contentList = new ArrayList<>();
        adapter = new ArticleContentAdapter(contentList);
        rvNoteContent.setLayoutManager(new LinearLayoutManager(this));
        rvNoteContent.setAdapter(adapter);

        // Inflated without a parent; only its title view is kept, so onLoadSuccess can write the
        // loaded title into it.
        View headView = LayoutInflater.from(this).inflate(R.layout.my_note_list_head, null);
        tvNoteTitle = (TextView) headView.findViewById(R.id.tv_note_title);

        // After the header is attached, the request is sent with an authorization value built as
        // token type, a space, then access token, plus a fixed comma-separated field string.
        adapter.setHeaderView(headView);
        //加载宝典数据
        getPresenter().getMaleChainDetails(post_id,
                userToken.getToken_type() + " " + userToken.getAccess_token(),
                "content,attached,user_info,bisynes");

        rlMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initMorePop(rlMore);
            }
        });
    }

    @Override
    public void onLoadSuccess(Response response) {
        // A renewed token may arrive in the authorization header; substring(7) drops its first
        // seven characters, so "Bearer xyz" becomes "xyz". It is cached so later requests send the
        // new token.
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        // Only HTTP 200 updates the screen; any other code is passed to ErrorBean.ShowError.
        if (response.code() == 200) {
            bean = (ArticleDetailsBean) response.body();

            tvNoteTitle.setText(bean.getData().getTitle());
            contentList.clear();
            // The content nested under data, content, data, content replaces the whole list, so a
            // reload does not duplicate items.
            contentList.addAll(bean.getData().getContent().getData().getContent());
            adapter.notifyDataSetChanged();
        } else {
            ErrorBean.ShowError(response, this);
        }
    }

    /**
     * A failed load leaves the current title and content unchanged and shows nothing.
     */
    @Override
    public void onLoadFail(String msg) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns are handled; codes 7 and 16 match the requests started from the
        // popup for edit and share.
        if (resultCode == RESULT_OK) {
            if (requestCode == 7) {
                //加载宝典数据
                getPresenter().getMaleChainDetails(post_id,
                        userToken.getToken_type() + " " + userToken.getAccess_token(),
                        "content,attached,user_info,bisynes");
                // Tells the caller the note may have changed.
                setResult(RESULT_OK);
            } else if (requestCode == 16) {
                //分享
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * 初始化popupWindow
     */
    private void initMorePop(View view) {
        // The view and its listeners are built once; each click reads post_id when it happens.
        if (morePop == null) {
            morePopView = View.inflate(this, R.layout.my_note_details_more_pop, null);
            LinearLayout llCompile = (LinearLayout) morePopView.findViewById(R.id.ll_compile);
            LinearLayout llShare = (LinearLayout) morePopView.findViewById(R.id.ll_share);

            llCompile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyNoteDetailsActivity.this, RedactNoteActivity.class);
                    intent.putExtra("post_id", post_id);
                    startActivityForResult(intent, 7);
                    morePop.dismiss();
                }
            });

            llShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyNoteDetailsActivity.this, NoteSyncActivity.class);
                    intent.putExtra("post_id", post_id);
                    startActivityForResult(intent, 16);
                    morePop.dismiss();
                }
            });

            morePop = new PopupWindow(morePopView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        //设置可以点击
        morePop.setFocusable(true);
        //点击外部隐藏
        morePop.setOutsideTouchable(true);
        //刷新状态
        morePop.update();
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        //设置弹出窗体的背景
        morePop.setBackgroundDrawable(dw);
        //设置动画
        morePop.setAnimationStyle(R.style.AnimationPreview);
        // A tap while the popup is showing dismisses it, so the button toggles. The position from
        // PopupWindowUtil is shifted 24 pixels left before showing.
        if (!morePop.isShowing()) {
            int[] location = PopupWindowUtil.calculatePopWindowPos(view, morePopView);
            location[0] -= 24;
            morePop.showAtLocation(view, Gravity.TOP | Gravity.START, location[0], location[1]);
        } else {
            morePop.dismiss();
        }
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_my_note_details;
    }
}
