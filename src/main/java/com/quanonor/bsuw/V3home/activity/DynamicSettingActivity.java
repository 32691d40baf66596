/*
 * Lets the user set who may see their moments, choosing one of the values "all", "friend",
 * "fansAndFocus" or "fans". initData loads the current value through UserPresenter, and the
 * complete button posts the chosen value as the form field moment_view. One onLoadSuccess serves
 * both requests and tells them apart by status code: 200 carries the loaded setting, 204 is
 * treated as a finished save. The four option rows act as radio buttons that share selectView and
 * selectType.
 */
package com.quanonor.bsuw.V3home.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.SettingBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.util.DrawableUtil;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;

import okhttp3.FormBody;

import retrofit2.Response;

@CreatePresenter(UserPresenter.class)
public class DynamicSettingActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response>, View.OnClickListener {
    private TextView tvAll,tvFriend,tvFansAndFocus,tvFans,tvComplete,selectView;
    /**
     * Stays empty until a value is loaded or an option is tapped; while empty, complete does
     * nothing.
     */
    private String selectType = "";

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_dynamic_setting;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        ((TextView)findViewById(R.id.tv_title)).setText("动态权限设置");
        tvAll = findViewById(R.id.tv_all);
        tvFriend = findViewById(R.id.tv_friend);
        tvFansAndFocus = findViewById(R.id.tv_fansAndFocus);
        tvFans = findViewById(R.id.tv_fans);
        tvComplete = findViewById(R.id.tv_complete);
    }

    @Override
    public void initData(Bundle bundle) {
        // Runs before userToken is read below to build the header.
        initToken();
        setListener();
        // The header value is the token type and the access token joined by one space.
        getPresenter().getUserSetting(userToken.getToken_type()+" "+userToken.getAccess_token());
    }

    @Override
    public void onLoadSuccess(Response response) {
        // Any response may carry a refreshed token in the authorization header; the first seven
        // characters are dropped and the rest is stored and cached, e.g. "Bearer xyz" leaves
        // "xyz".
        if(response.headers().get("authorization")!=null){
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken",userToken);
        }
        if(response.code()==200){
            String type = ((SettingBean)response.body()).getData().getMoment_view();
            // A moment_view matching no case leaves every row unticked, selectView null and
            // selectType empty.
            switch (type) {
                case "all":
                    DrawableUtil.setLeftDrawable(this,tvAll,R.mipmap.choice_box_tick_true,true);
                    selectView = tvAll;
                    selectType = "all";
                    break;
                case "friend":
                    DrawableUtil.setLeftDrawable(this,tvFriend,R.mipmap.choice_box_tick_true,true);
                    selectView = tvFriend;
                    selectType = "friend";
                    break;
                case "fansAndFocus":
                    DrawableUtil.setLeftDrawable(this,tvFansAndFocus,R.mipmap.choice_box_tick_true,true);
                    selectView = tvFansAndFocus;
                    selectType = "fansAndFocus";
                    break;
                case "fans":
                    DrawableUtil.setLeftDrawable(this,tvFans,R.mipmap.choice_box_tick_true,true);
                    selectView = tvFans;
                    selectType = "fans";
                    break;
            }
        }else if(response.code()==204){
            ShowToast("修改成功");
            finish();
        }else {
            // Any other code is passed to ErrorBean to report.
            ErrorBean.ShowError(response,DynamicSettingActivity.this);
        }
    }

    /**
     * Failures are not handled here.
     */
    @Override
    public void onLoadFail(String msg) {

    }

    private void setListener() {
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent before a choice exists.
                if(TextUtils.isEmpty(selectType)){
                    return;
                }
                FormBody formBody=new FormBody.Builder()
                        .add("moment_view",selectType)
                        .build();
                getPresenter().setUserSetting(userToken.getToken_type()+" "+userToken.getAccess_token(),formBody);
            }
        });
        tvAll.setOnClickListener(this);
        tvFriend.setOnClickListener(this);
        tvFansAndFocus.setOnClickListener(this);
        tvFans.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case unticks the previous choice if there is one, ticks the tapped row and records
        // its value, so at most one row shows a tick; e.g. with "all" loaded, tapping friend
        // unticks tvAll, ticks tvFriend and sets selectType to "friend".
        switch (v.getId()){
            case R.id.tv_all:
                if(selectView!=null)
                    DrawableUtil.setLeftDrawable(this,selectView,R.mipmap.choice_box_tick_false,true);
                DrawableUtil.setLeftDrawable(this,tvAll,R.mipmap.choice_box_tick_true,true);
                selectView = tvAll;
                selectType = "all";
                break;
            case R.id.tv_friend:
                if(selectView!=null)
                    DrawableUtil.setLeftDrawable(this,selectView,R.mipmap.choice_box_tick_false,true);
                DrawableUtil.setLeftDrawable(this,tvFriend,R.mipmap.choice_box_tick_true,true);
                selectView = tvFriend;
                selectType = "friend";
                break;
            case R.id.tv_fansAndFocus:
                if(selectView!=null)
                    DrawableUtil.setLeftDrawable(this,selectView,R.mipmap.choice_box_tick_false,true);
                DrawableUtil.setLeftDrawable(this,tvFansAndFocus,R.mipmap.choice_box_tick_true,true);
                selectView = tvFansAndFocus;
                selectType = "fansAndFocus";
                break;
            case R.id.tv_fans:
                if(selectView!=null)
                    DrawableUtil.setLeftDrawable(this,selectView,R.mipmap.choice_box_tick_false,true);
                DrawableUtil.setLeftDrawable(this,tvFans,R.mipmap.choice_box_tick_true,true);
                selectView = tvFans;
                selectType = "fans";
                break;
        }
    }
}
