/*
 * Lets the user sync one note, identified by the "post_id" extra, to a chosen destination, with an
 * option to delete the source and an optional visibility rule, then sends the request through
 * ArticlePresenter.noteSync. Row clicks change shared selection state (syncToType, isDelete,
 * ChoiceType and the id lists). The friend picker dialog reports back through an EventBus
 * ChoiceFriendEvent, which onEventThread routes by ChoiceType into the can-see or cannot-see list.
 * The sync button turns that state into a JSON body. onLoadSuccess closes the screen only on HTTP
 * 201.
 */
package com.quanonor.bsuw.V3home.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.ArticlePresenter;
import com.quanonor.bsuw.V3model.UpBean.UpArticleBean;
import com.quanonor.bsuw.V3model.eventBean.ChoiceFriendEvent;
import com.quanonor.bsuw.V3util.fragmentDialog.ChoiceFriendDialog;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

@CreatePresenter(ArticlePresenter.class)
public class NoteSyncActivity extends BaseActivity<IBaseView,ArticlePresenter> implements IBaseView<Response>, View.OnClickListener {

    private String post_id;
    private LinearLayout llSync,llPermission;
    private RelativeLayout rlToDynamic,rlToNews,rlOpen,rlVisible,rlInvisible;
    private ImageView ivChoiceDynamic,ivChoiceNews,ivOpen,ivVisible,ivInvisible,ivChoiceDelete;
    private TextView tvVisible,tvInvisible;
    private LinearLayout llChoiceDelete;

    /**
     * The last friend selections, handed back to a newly opened picker under the "Choice" key so
     * it receives the previous choice.
     */
    private List<ChoiceFriendEvent.Bean> canSeeList,noSeeList;
    /**
     * Friend ids parsed to Integer for the request; at most one list is filled at a time, because
     * every event and the open choice clear both first.
     */
    private List<Integer> whiteList,blackList;
    /**
     * Builds the comma-joined names shown under the chosen rule; each name is appended with a
     * leading comma, so friends A and B give ",A,B" and substring(1) shows "A,B".
     */
    private StringBuffer mSublist;
    /**
     * Sent as the request's "to" field; only the two destination rows change it, to "moment" or
     * "order".
     */
    private String syncToType = "moment";
    /**
     * Sent as "t" when on and null when off; it also decides whether a successful sync returns
     * RESULT_OK to the caller.
     */
    private boolean isDelete = true;
    /**
     * Records which picker was opened last so the shared ChoiceFriendEvent reaches the right list;
     * while it is still empty, an event only clears the current selection.
     */
    private String ChoiceType = "";

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_note_sync;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        llSync= (LinearLayout) findViewById(R.id.ll_sync);
        llPermission= (LinearLayout) findViewById(R.id.ll_permission);
        rlToDynamic= (RelativeLayout) findViewById(R.id.rl_to_dynamic);
        rlToNews= (RelativeLayout) findViewById(R.id.rl_to_news);
        ivChoiceDynamic= (ImageView) findViewById(R.id.iv_choice_dynamic);
        ivChoiceNews= (ImageView) findViewById(R.id.iv_choice_news);
        rlOpen= (RelativeLayout) findViewById(R.id.rl_open);
        rlVisible= (RelativeLayout) findViewById(R.id.rl_visible);
        rlInvisible= (RelativeLayout) findViewById(R.id.rl_invisible);
        ivOpen= (ImageView) findViewById(R.id.iv_open);
        ivVisible= (ImageView) findViewById(R.id.iv_visible);
        ivInvisible= (ImageView) findViewById(R.id.iv_invisible);
        tvVisible= (TextView) findViewById(R.id.tv_visible);
        tvInvisible= (TextView) findViewById(R.id.tv_invisible);
        llChoiceDelete = (LinearLayout) findViewById(R.id.ll_choice_delete);
        ivChoiceDelete = (ImageView) findViewById(R.id.iv_choice_delete);

        rlToDynamic.setOnClickListener(this);
        rlToNews.setOnClickListener(this);
        rlOpen.setOnClickListener(this);
        rlVisible.setOnClickListener(this);
        rlInvisible.setOnClickListener(this);
        llChoiceDelete.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        post_id =getIntent().getStringExtra("post_id");
        // Called before the click listeners exist, so the sync button reads the userToken that
        // initToken sets.
        initToken();

        canSeeList = new ArrayList<>();
        noSeeList = new ArrayList<>();
        whiteList = new ArrayList<>();
        blackList = new ArrayList<>();
        mSublist = new StringBuffer();

        setListener();

        // Registration lets the picker's result arrive in onEventThread; onDestroy unregisters it
        // so the destroyed activity no longer receives events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoadSuccess(Response data) {
        // A refreshed token can come back in the response header; the first seven characters are
        // dropped and the rest is cached, so later requests use the new access token.
        if (data.headers().get("authorization") != null) {
            userToken.setAccess_token(data.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        // Only status 201 counts as success; any other code, 200 included, is passed to
        // ErrorBean.ShowError, and the screen stays open.
        if(data.code()==201){
            hideProgreesDialog();
            if(isDelete){
                // Without delete the activity finishes with no result set, so the caller can tell
                // the two cases apart.
                setResult(RESULT_OK);
            }
            finish();
        }else {
            hideProgreesDialog();
            ErrorBean.ShowError(data,NoteSyncActivity.this);
        }
    }

    @Override
    public void onLoadFail(String msg) {
        // A failure only hides the progress dialog, which leaves the same selection ready to send
        // again.
        hideProgreesDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventThread(ChoiceFriendEvent event){
        if (event!=null){
            // A new pick replaces the other rule entirely, because both icons, both lists and both
            // name labels are reset before this list is filled.
            resetChoice();
            AllChoiceListClear();
            if(ChoiceType.equals("CanSee")){
                ivVisible.setImageResource(R.mipmap.choice_box_true);
                canSeeList = event.getList();
                for(int i=0;i<canSeeList.size();i++){
                    // Integer.valueOf throws NumberFormatException if a friend id is not numeric.
                    whiteList.add(Integer.valueOf(canSeeList.get(i).getId()));
                    mSublist.append(","+canSeeList.get(i).getName());
                }
                tvVisible.setText(mSublist.substring(1));

            }else if(ChoiceType.equals("NoSee")){
                ivInvisible.setImageResource(R.mipmap.choice_box_true);
                noSeeList = event.getList();
                for(int i=0;i<noSeeList.size();i++){
                    blackList.add(Integer.valueOf(noSeeList.get(i).getId()));
                    mSublist.append(","+noSeeList.get(i).getName());
                }
                tvInvisible.setText(mSublist.substring(1));
            }
        }
    }
    private void setListener(){
        //同步
        llSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until onLoadSuccess or onLoadFail hides it.
                showProgreesDialog("同步中...");
                UpArticleBean upArticleBean = new UpArticleBean();
                upArticleBean.setTo(syncToType);
                if(isDelete){
                    upArticleBean.setDelete("t");
                }else {
                    upArticleBean.setDelete(null);
                }
                // Empty lists become null, and Gson's default settings leave null fields out of
                // the JSON, so no rule means neither key is sent.
                upArticleBean.setWhitelist(whiteList.size()>0 ? whiteList :null);
                upArticleBean.setBlacklist(blackList.size()>0 ? blackList :null);
                Gson gson = new Gson();
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(upArticleBean));
                // The auth header is the token type, a space, then the access token, for example
                // "Bearer abc".
                getPresenter().noteSync(post_id,userToken.getToken_type()+" "+userToken.getAccess_token(),body);
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_choice_delete:
                // Toggles delete and swaps the tick icon so the icon matches the flag.
                if(isDelete){
                    isDelete=false;
                    ivChoiceDelete.setImageResource(R.mipmap.choice_box_tick_false);
                }else {
                    isDelete=true;
                    ivChoiceDelete.setImageResource(R.mipmap.choice_box_tick_true);
                }
                break;
            case R.id.rl_to_dynamic:
                syncToType = "moment";
                rlToDynamic.setBackgroundResource(R.drawable.f9_corners20);
                rlToNews.setBackground(null);
                ivChoiceDynamic.setImageResource(R.mipmap.choice_box_tick_true);
                ivChoiceNews.setImageResource(R.mipmap.choice_box_tick_false);
                // The permission section is shown only for "moment"; hiding it for "order" does
                // not clear whiteList or blackList, so an earlier choice is still sent.
                llPermission.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_to_news:
                syncToType = "order";
                rlToDynamic.setBackground(null);
                rlToNews.setBackgroundResource(R.drawable.f9_corners20);
                ivChoiceDynamic.setImageResource(R.mipmap.choice_box_tick_false);
                ivChoiceNews.setImageResource(R.mipmap.choice_box_tick_true);
                llPermission.setVisibility(View.GONE);
                break;
            case R.id.rl_open:
                // "Open" means no restriction: both id lists and labels are emptied and only the
                // open icon is ticked.
                resetChoice();
                AllChoiceListClear();
                ivOpen.setImageResource(R.mipmap.choice_box_tick_true);
                break;
            case R.id.rl_visible:
                // Set before the dialog is shown so the event it posts is filed as can-see.
                ChoiceType = "CanSee";
                ChoiceFriendDialog choiceFriendDialog = new ChoiceFriendDialog();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("Choice", (ArrayList<? extends Parcelable>) canSeeList);
                choiceFriendDialog.setArguments(bundle);
                choiceFriendDialog.show(getSupportFragmentManager(), "CanSee");
                break;
            case R.id.rl_invisible:
                // Same flow as the visible row, but the result is filed under cannot-see.
                ChoiceType = "NoSee";
                ChoiceFriendDialog choiceFriendDialog1 = new ChoiceFriendDialog();
                Bundle bundle1 = new Bundle();
                bundle1.putParcelableArrayList("Choice", (ArrayList<? extends Parcelable>) noSeeList);
                choiceFriendDialog1.setArguments(bundle1);
                choiceFriendDialog1.show(getSupportFragmentManager(), "NoSee");
                break;
        }
    }
    /**
     * Clears only the three visibility icons; callers tick the chosen one afterwards.
     */
    private void resetChoice(){
        ivOpen.setImageResource(R.mipmap.choice_box_tick_false);
        ivVisible.setImageResource(R.mipmap.choice_box_tick_false);
        ivInvisible.setImageResource(R.mipmap.choice_box_tick_false);
    }
    /**
     * Resets the ids, the name buffer and both labels together, so the labels never show names
     * left over from an earlier choice.
     */
    private void AllChoiceListClear(){
        whiteList.clear();
        blackList.clear();
        mSublist.setLength(0);
        tvVisible.setText("");
        tvInvisible.setText("");
    }
}
