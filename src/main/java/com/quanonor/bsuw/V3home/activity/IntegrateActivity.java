/*
 * Shows a points screen with a balance, a seven-day sign-in strip, daily and long-term task lists
 * and three token-threshold rewards, all requested through the presenter when the screen starts.
 * Every server reply comes into onLoadSuccess. It first stores any refreshed access token from the
 * authorization header, then branches on the status code, and after that on the body's bean type
 * or, when the type decides nothing, on ApiType. Click handlers set ApiType and the clicked row in
 * index before calling the presenter, so a reply can patch that row and add its points to the
 * local balance integrateYuE without refetching. An IntegrateEvent reloads the daily tasks while
 * the screen is registered with EventBus, between initData and onDestroy.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.IntegrateDailyTaskAdapter;
import com.quanonor.bsuw.V3home.adapter.IntegrateLongTaskAdapter;
import com.quanonor.bsuw.V3home.presenter.IntegratePresenter;
import com.quanonor.bsuw.V3model.GoIntegrateTaskBean;
import com.quanonor.bsuw.V3model.IntegrateLongTaskBean;
import com.quanonor.bsuw.V3model.IntegrateSignInDetailBean;
import com.quanonor.bsuw.V3model.IntegrateTaskBean;
import com.quanonor.bsuw.V3model.IntegrateTokenTaskBean;
import com.quanonor.bsuw.V3model.IntegrateYuEBean;
import com.quanonor.bsuw.V3model.eventBean.IntegrateEvent;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.util.DrawableUtil;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

@CreatePresenter(IntegratePresenter.class)
public class IntegrateActivity extends BaseActivity<IBaseView, IntegratePresenter>implements IBaseView<Response> {

    private TextView tvIntegrate;
    private TextView tvExchange;
    private TextView tvToken1, tvToken2, tvToken3;
    private TextView tvTokenReach1, tvTokenReach2, tvTokenReach3;
    private View vTokenReach1, vTokenReach2, vTokenReach3;
    private TextView tvAward1, tvAward2, tvAward3, tvAward4, tvAward5, tvAward6, tvAward7;
    private RecyclerView rvDailyTask, rvLongTask;
    private TextView tvSignIn, tvTokenValue, tvLottery;
    private FrameLayout flSignIn;
    /**
     * Tag of the last user action that sent a request, such as "sign", "getDaily", "getLong",
     * "getDAward", "getLAward" or "tvTR1" to "tvTR3". onLoadSuccess reads it when the reply body
     * is not one of the bean types it checks. It starts empty, so a reply that arrives before any
     * click matches none of those branches.
     */
    private String ApiType = "";
    private View vSignIn1, vSignIn2, vSignIn3, vSignIn4, vSignIn5, vSignIn6, vSignIn7;
    private View vTopPlan, vBottomPlan, vRightPlan;
    /**
     * Header value built once in initData from the token type, a space and the access token, and
     * passed to every presenter call.
     */
    private String token;
    /**
     * The seven award labels in day order: index i belongs to day i + 1. SignIn and the sign-in
     * detail reply both index into it.
     */
    private List<TextView> tvList;
    /**
     * The seven day backgrounds, in the same order as tvList.
     */
    private List<View> viewList;
    /**
     * Stays null until the balance reply arrives; until then the points-detail button does
     * nothing.
     */
    private IntegrateYuEBean yuEbean;
    private List<IntegrateTaskBean.DataBean> dailyTaskList;
    private IntegrateDailyTaskAdapter dailyTaskAdapter;
    private List<IntegrateLongTaskBean.DataBean> longTaskList;
    private IntegrateLongTaskAdapter longTaskAdapter;
    private IntegrateTaskBean dailyTaskBean;
    private IntegrateLongTaskBean longTaskBean;
    private IntegrateTokenTaskBean tokenTaskBean;
    private IntegrateSignInDetailBean signInDetailBean;
    /**
     * Position of the last clicked row in either task list; the reply branch uses it with
     * whichever list ApiType names.
     */
    private int index;
    /**
     * Local copy of the points balance. It is set from the balance reply and then raised by each
     * award reply, so the header number updates without a new balance request. For example, 120
     * plus a 10-point task gives 130.
     */
    private int integrateYuE;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_integrate;
    }

    @Override
    public void initView() {

        // Sets dark status-bar icons and gives top_view the status bar's height, so the content
        // starts below the status bar.
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarView(R.id.top_view).init();

        tvExchange = findViewById(R.id.tv_exchange);
        vSignIn1 = findViewById(R.id.v_signIn_1);
        vSignIn2 = findViewById(R.id.v_signIn_2);
        vSignIn3 = findViewById(R.id.v_signIn_3);
        vSignIn4 = findViewById(R.id.v_signIn_4);
        vSignIn5 = findViewById(R.id.v_signIn_5);
        vSignIn6 = findViewById(R.id.v_signIn_6);
        vSignIn7 = findViewById(R.id.v_signIn_7);
        tvAward1 = findViewById(R.id.tv_award1);
        tvAward2 = findViewById(R.id.tv_award2);
        tvAward3 = findViewById(R.id.tv_award3);
        tvAward4 = findViewById(R.id.tv_award4);
        tvAward5 = findViewById(R.id.tv_award5);
        tvAward6 = findViewById(R.id.tv_award6);
        tvAward7 = findViewById(R.id.tv_award7);
        flSignIn = findViewById(R.id.fl_signIn);
        tvSignIn = findViewById(R.id.tv_signIn);
        tvLottery = findViewById(R.id.tv_lottery);
        vTopPlan = findViewById(R.id.v_top_plan);
        vBottomPlan = findViewById(R.id.v_bottom_plan);
        vRightPlan = findViewById(R.id.v_right_plan);

        rvDailyTask = findViewById(R.id.rv_daily_task);
        rvLongTask = findViewById(R.id.rv_long_task);

        tvIntegrate = findViewById(R.id.tv_integrate);
        tvTokenValue = findViewById(R.id.tv_token);
        tvToken1 =findViewById(R.id.tv_token_1);
        tvToken2 = findViewById(R.id.tv_token_2);
        tvToken3 = findViewById(R.id.tv_token_3);
        vTokenReach1 = findViewById(R.id.v_token_reach1);
        vTokenReach2 = findViewById(R.id.v_token_reach2);
        vTokenReach3 = findViewById(R.id.v_token_reach3);
        tvTokenReach1 = findViewById(R.id.tv_token_reach1);
        tvTokenReach2 = findViewById(R.id.tv_token_reach2);
        tvTokenReach3 = findViewById(R.id.tv_token_reach3);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Must run first, because the next line reads userToken.
        initToken();

        token = userToken.getToken_type()+" "+userToken.getAccess_token();
        // Needs the views bound by initView, because it only copies those references into viewList
        // and tvList.
        initSignInPlan();
        // The adapters keep these same list objects, and the replies clear and refill them instead
        // of replacing them. Both lists use the daily item layout.
        dailyTaskList = new ArrayList<>();
        dailyTaskAdapter = new IntegrateDailyTaskAdapter(R.layout.integrate_daily_task_item, dailyTaskList);
        rvDailyTask.setLayoutManager(new LinearLayoutManager(this));
        rvDailyTask.setAdapter(dailyTaskAdapter);
        longTaskList = new ArrayList<>();
        longTaskAdapter = new IntegrateLongTaskAdapter(R.layout.integrate_daily_task_item, longTaskList);
        rvLongTask.setLayoutManager(new LinearLayoutManager(this));
        rvLongTask.setAdapter(longTaskAdapter);

        EventBus.getDefault().register(this);
        // Must follow the adapter setup, because it attaches item-child listeners to both
        // adapters.
        setListener();

        // Sends five requests without waiting for any of them. Each reply is told apart by its
        // body type in onLoadSuccess, not by the order in which it arrives.
        getPresenter().getIntegrateYue(token,null);
        getPresenter().IntegrateSignInDetail(token);
        getPresenter().getIntegrateDailyTask(token);
        getPresenter().getIntegrateLongTask(token);
        getPresenter().getIntegrateTokenTask(token);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setListener() {
        //积分明细
        tvExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yuEbean != null) {
                    Intent intent = new Intent(IntegrateActivity.this, IntegrateDetailActivity.class);
                    intent.putExtra("point", yuEbean.getData().getPoint());
                    startActivity(intent);
                }
            }
        });

        // Sets "sign" first, because a 201 reply is only treated as a sign-in when ApiType is
        // "sign".
        flSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiType = "sign";
                getPresenter().IntegrateSignIn(token);
            }
        });

        // The action is chosen by the text the row's button shows: claim task, go complete or
        // claim award. The go-complete path sets no ApiType, because its reply is recognised by
        // its GoIntegrateTaskBean body.
        dailyTaskAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Assumes that the clicked child is a TextView; any other view type would make
                // this cast throw.
                TextView tvGet = (TextView) view;
                if (tvGet.getText().equals("领取任务")) {
                    ApiType = "getDaily";
                    getPresenter().receiveIntegrateTask(token, "daily", dailyTaskList.get(position).getId());
                } else if (tvGet.getText().equals("去完成")) {
                    getPresenter().goIntegrateTask(token, dailyTaskList.get(position).getId(), "daily");
                } else if (tvGet.getText().equals("领取奖励")) {
                    ApiType = "getDAward";
                    getPresenter().getIntegrateTaskAward(token, "daily", dailyTaskList.get(position).getId());
                }
                // Is stored even when the label matches no branch; the reply branches read it as
                // the row to update.
                index = position;
            }
        });

        // Long tasks have only the claim-task and claim-award actions.
        longTaskAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TextView tvGet = (TextView) view;
                if (tvGet.getText().equals("领取任务")) {
                    ApiType = "getLong";
                    getPresenter().receiveIntegrateTask(token, "long", longTaskList.get(position).getId());
                } else if (tvGet.getText().equals("领取奖励")) {
                    ApiType = "getLAward";
                    getPresenter().getIntegrateTaskAward(token, "long", longTaskList.get(position).getId());
                }
                index = position;
            }
        });

        // Acts only when TokenReach has set the label to the claim text, which happens once the
        // threshold is reached and the reward is not yet collected. The threshold is read back
        // from tvToken1's text, which must parse as an integer or Integer.valueOf throws
        // NumberFormatException.
        tvTokenReach1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tvTokenReach1.getText().toString().equals("领取")){
                    ApiType = "tvTR1";
                    getPresenter().receiveIntegrateTokenTaskAward(token,Integer.valueOf(tvToken1.getText().toString()));
                }
            }
        });

        tvTokenReach2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tvTokenReach2.getText().toString().equals("领取")){
                    ApiType = "tvTR2";
                    getPresenter().receiveIntegrateTokenTaskAward(token,Integer.valueOf(tvToken2.getText().toString()));
                }
            }
        });

        tvTokenReach3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tvTokenReach3.getText().toString().equals("领取")){
                    ApiType = "tvTR3";
                    getPresenter().receiveIntegrateTokenTaskAward(token,Integer.valueOf(tvToken3.getText().toString()));
                }
            }
        });

        // Opens the lottery screen without sending any request.
        tvLottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntegrateActivity.this,IntegrateLotteryActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onLoadSuccess(Response obj) {

        // Runs before the status check, so the stored token is refreshed even by error replies.
        // The part after the first seven characters becomes the new access token and is cached
        // under "userToken"; a shorter header would throw.
        if(obj.headers().get("authorization")!=null){
            userToken.setAccess_token(obj.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }

        // On 200, a body of a known bean type is handled by its type first. Only a body that
        // matches none of them reaches the ApiType branches.
        if (obj.code() == 200) {
            Log.e("TAG", "obj.body() = : "+obj.body());
            if (obj.body() instanceof IntegrateYuEBean) {
                yuEbean = (IntegrateYuEBean) obj.body();
                // Resets the local balance to the server's value; later award branches add to this
                // figure.
                integrateYuE = yuEbean.getData().getPoint();
                tvIntegrate.setText(yuEbean.getData().getPoint() + "");
            } else if (obj.body() instanceof IntegrateSignInDetailBean) {
                signInDetailBean = (IntegrateSignInDetailBean) obj.body();
                // Fills the strip up to the number of recent consecutive sign-ins.
                SignIn(signInDetailBean.getData().getSign_count_lately());
                // The length of the point list drives this loop, so it must not be longer than the
                // seven labels in tvList. A shorter list leaves the remaining labels with their
                // layout text.
                for (int i = 0; i < signInDetailBean.getData().getPoint().size(); i++) {
                    tvList.get(i).setText("+" + signInDetailBean.getData().getPoint().get(i));
                }
                // If the user has already signed today, the button is greyed out and disabled, so
                // a tap cannot send a second sign-in.
                if (signInDetailBean.getData().isSign_today()) {
                    flSignIn.setBackgroundResource(R.drawable.ccc_corners20);
                    flSignIn.setEnabled(false);
                    tvSignIn.setText("已签到");
                }
            } else if (obj.body() instanceof IntegrateTaskBean) {
                dailyTaskList.clear();
                dailyTaskBean = (IntegrateTaskBean) obj.body();
                dailyTaskList.addAll(dailyTaskBean.getData());
                dailyTaskAdapter.notifyDataSetChanged();
            } else if (obj.body() instanceof IntegrateLongTaskBean) {
                longTaskList.clear();
                longTaskBean = (IntegrateLongTaskBean) obj.body();
                longTaskList.addAll(longTaskBean.getData());
                longTaskAdapter.notifyDataSetChanged();
                Log.e("TAG", "00000000000000000000000000000000000onLoadSuccess: "+longTaskBean.getData());
            } else if (obj.body() instanceof GoIntegrateTaskBean) {
                goTask((GoIntegrateTaskBean) obj.body());
            } else if (obj.body() instanceof IntegrateTokenTaskBean) {
                tokenTaskBean = (IntegrateTokenTaskBean) obj.body();
                TokenReach(tokenTaskBean);
            } else if(ApiType.equals("getDAward")){
                    dailyTaskList.get(index).getStatus().setAward(true);//领取
                    dailyTaskAdapter.notifyItemChanged(index);
                    integrateYuE += dailyTaskList.get(index).getPoint();
                    tvIntegrate.setText(integrateYuE+"");//积分
                    ShowSmileToast("领取积分奖励 +"+dailyTaskList.get(index).getPoint()+"积分");
            } else if (ApiType.equals("getLAward")) {
                // Long-task rows hold the award state as an integer, and this branch sets it to 0.
                // No toast is shown here.
                longTaskList.get(index).getStatus().setAward(0);
                longTaskAdapter.notifyItemChanged(index);
                integrateYuE += longTaskList.get(index).getPoint();
                tvIntegrate.setText(integrateYuE+"");
            } else if(ApiType.equals("tvTR1")){
                tvTokenReach1.setText("已达成");
                tvTokenReach1.setTextColor(Color.parseColor("#FFD25A"));
                tvTokenReach1.setBackgroundResource(0);
                integrateYuE += tokenTaskBean.getData().getAward().get(0).getAward();
                tvIntegrate.setText(integrateYuE+"");
            } else if(ApiType.equals("tvTR2")){
                tvTokenReach2.setText("已达成");
                tvTokenReach2.setTextColor(Color.parseColor("#FFD25A"));
                tvTokenReach2.setBackgroundResource(0);
                integrateYuE += tokenTaskBean.getData().getAward().get(1).getAward();
                tvIntegrate.setText(integrateYuE+"");
            } else if(ApiType.equals("tvTR3")){
                tvTokenReach3.setText("已达成");
                tvTokenReach3.setTextColor(Color.parseColor("#FFD25A"));
                tvTokenReach3.setBackgroundResource(0);
                integrateYuE += tokenTaskBean.getData().getAward().get(2).getAward();
                tvIntegrate.setText(integrateYuE+"");
            }
        } else if (obj.code() == 201) {
            if (ApiType.equals("sign")) {
                // Without the detail data there is no count to build on, so the balance and the
                // sign-in detail are requested again. The detail reply then shows the signed state
                // through isSign_today.
                if (signInDetailBean == null) {
                    getPresenter().getIntegrateYue(token,null);
                    getPresenter().IntegrateSignInDetail(token);
                    return;
                }
                // If the recent count was 2, this sign-in makes day 3: SignIn(3) fills days 1 to
                // 3, and the points at index 2 are added.
                int i = signInDetailBean.getData().getSign_count_lately() + 1;
                SignIn(i);
                // the award of day i sits at index i - 1
                integrateYuE += signInDetailBean.getData().getPoint().get(i - 1);
                tvIntegrate.setText(integrateYuE+"");
                flSignIn.setBackgroundResource(R.drawable.ccc_corners20);
                flSignIn.setEnabled(false);
                tvSignIn.setText("已签到");
            }
        } else if (obj.code() == 204){
            if (ApiType.equals("getDaily")) {
                dailyTaskList.get(index).getStatus().setGet(true);
                dailyTaskAdapter.notifyDataSetChanged();
            } else if (ApiType.equals("getLong")) {
                Log.e("TAG", "obj =  " + obj.code());
                longTaskList.get(index).getStatus().setGet(true);
                longTaskAdapter.notifyDataSetChanged();
            }
        }else {
            ErrorBean.ShowError(obj, this);
        }
    }

    @Override
    public void onLoadFail(String msg) {

    }

    /**
     * Runs on the main thread. Only events of type "daily" reload the daily task list; other types
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpDataTask(IntegrateEvent event) {
        if(event.getType().equals("daily"))
            getPresenter().getIntegrateDailyTask(token);
    }

    /**
     * Opens the screen where the task is carried out, passing stage_id and the task flag to each.
     * The first entry of the task list is checked first: "created" branches on the class id to a
     * publishing screen, and "focus" opens a profile, which needs the id to parse as an integer.
     * Only after that are the post, diary and bisynes types checked, and a reply that matches none
     * of them opens nothing.
     */
    private void goTask(GoIntegrateTaskBean bean) {
        if (bean.getData().getTask().get(0).equals("created")) {
            if (bean.getData().getDetail().getCreated().getClass_id().equals("order")) {
                PublishMyWorldActivity.actionIntegrateStart(this, "order", true, bean.getData().getStage_id());
            } else if (bean.getData().getDetail().getCreated().getClass_id().equals("moment")) {
                PublishMyWorldActivity.actionIntegrateStart(this, "moment_share", true, bean.getData().getStage_id());
            } else if (bean.getData().getDetail().getCreated().getClass_id().equals("diary")) {
                Intent intent = new Intent(this, PublishNoteActivity.class);
                intent.putExtra("isTask", true);
                intent.putExtra("stage_id", bean.getData().getStage_id());
                startActivity(intent);
            } else if (bean.getData().getDetail().getCreated().getClass_id().equals("bisynes")) {
                Intent intent = new Intent(this, PublishBusinessActivity.class);
                intent.putExtra("isTask", true);
                intent.putExtra("stage_id", bean.getData().getStage_id());
                startActivity(intent);
            }
        } else if (bean.getData().getTask().get(0).equals("focus")) {
            FriendInfoActivity.actionIntegrateStart(this, Integer.parseInt(bean.getData().getId()), true, bean.getData().getStage_id());
        } else if (bean.getData().getType().equals("post") || bean.getData().getType().equals("diary")) {
            ArticleDetailsActivity.actionIntegrateStart(this, bean.getData().getId(), true, bean.getData().getStage_id(),bean);
        } else if (bean.getData().getType().equals("bisynes")) {
            BusinessDetailsActivity.actionIntegrateStart(this, bean.getData().getId(), true, bean.getData().getStage_id(),bean);
        }
    }

    /**
     * Compares the current token value with the thresholds at award indexes 0 to 2, so the award
     * list needs at least three entries. A threshold that is reached gets a red number, an 8 dp
     * dot and either the achieved or the claim label; one that is not reached keeps its layout
     * state. For example, a value of 150 with thresholds 100, 200 and 500 lights up only the
     * first.
     */
    private void TokenReach(IntegrateTokenTaskBean bean){
        tvTokenValue.setText("当前Token值："+bean.getData().getToken());

        if(bean.getData().getToken()>=bean.getData().getAward().get(0).getToken()){
            tvToken1.setTextColor(Color.parseColor("#FF5A5A"));

            ViewGroup.LayoutParams layoutParams = vTokenReach1.getLayoutParams();
            // Converts 8 dp to pixels for the current screen density.
            layoutParams.height = DisplayUtil.dip2px(this,8);
            layoutParams.width = DisplayUtil.dip2px(this,8);
            vTokenReach1.setLayoutParams(layoutParams);

            if(bean.getData().getAward().get(0).isGet()){//已领取
                tvTokenReach1.setText("已达成");
                tvTokenReach1.setTextColor(Color.parseColor("#FFD25A"));
            } else {//未领取
                tvTokenReach1.setText("领取");
                tvTokenReach1.setTextColor(Color.parseColor("#FFFFFF"));
                tvTokenReach1.setBackgroundResource(R.drawable.ff5a_corners18);
            }
        }

        if(bean.getData().getToken()>=bean.getData().getAward().get(1).getToken()){
            tvToken2.setTextColor(Color.parseColor("#FF5A5A"));

            ViewGroup.LayoutParams layoutParams = vTokenReach2.getLayoutParams();
            layoutParams.height = DisplayUtil.dip2px(this,8);
            layoutParams.width = DisplayUtil.dip2px(this,8);
            vTokenReach2.setLayoutParams(layoutParams);

            if(bean.getData().getAward().get(1).isGet()){//已领取
                tvTokenReach2.setText("已达成");
                tvTokenReach2.setTextColor(Color.parseColor("#FFD25A"));
            } else {//未领取
                tvTokenReach2.setText("领取");
                tvTokenReach2.setTextColor(Color.parseColor("#FFFFFF"));
                tvTokenReach2.setBackgroundResource(R.drawable.ff5a_corners18);
            }
        }

        if(bean.getData().getToken()>=bean.getData().getAward().get(2).getToken()){
            tvToken3.setTextColor(Color.parseColor("#FF5A5A"));

            ViewGroup.LayoutParams layoutParams = vTokenReach3.getLayoutParams();
            layoutParams.height = DisplayUtil.dip2px(this,8);
            layoutParams.width = DisplayUtil.dip2px(this,8);
            vTokenReach3.setLayoutParams(layoutParams);

            if(bean.getData().getAward().get(2).isGet()){//已领取
                tvTokenReach3.setText("已达成");
                tvTokenReach3.setTextColor(Color.parseColor("#FFD25A"));
            } else {//未领取
                tvTokenReach3.setText("领取");
                tvTokenReach3.setTextColor(Color.parseColor("#FFFFFF"));
                tvTokenReach3.setBackgroundResource(R.drawable.ff5a_corners18);
            }
        }
    }

    /**
     * Groups the day views and the award labels into lists so that SignIn and the detail reply can
     * address them by day index.
     */
    private void initSignInPlan() {
        viewList = new ArrayList<>();
        viewList.add(vSignIn1);
        viewList.add(vSignIn2);
        viewList.add(vSignIn3);
        viewList.add(vSignIn4);
        viewList.add(vSignIn5);
        viewList.add(vSignIn6);
        viewList.add(vSignIn7);

        tvList = new ArrayList<>();
        tvList.add(tvAward1);
        tvList.add(tvAward2);
        tvList.add(tvAward3);
        tvList.add(tvAward4);
        tvList.add(tvAward5);
        tvList.add(tvAward6);
        tvList.add(tvAward7);
    }

    /**
     * Paints days 1 to the given day. Index 3 (day 4) and index 6 (day 7) get their opened icons,
     * and every other day gets a tick. A day above 7 would run past the seven views and throw, and
     * 0 paints nothing. The top bar then grows by 60 dp per day, from 65 dp up to 245 dp for days
     * 1 to 4. Days 5 to 7 fill the top bar, show the right connector and set the bottom bar to 75
     * dp, 168 dp or full width.
     */
    private void SignIn(int day) {
        for (int i = 0; i < day; i++) {
            viewList.get(i).setBackgroundResource(R.drawable.white_corners10);
            if (i == 3) {
                DrawableUtil.setTopDrawable(this, tvList.get(i), R.mipmap.integrate_redpack_open, true);
            } else if (i == 6) {
                DrawableUtil.setTopDrawable(this, tvList.get(i), R.mipmap.integrate_big_gift_open, true);
            } else
                DrawableUtil.setTopDrawable(this, tvList.get(i), R.mipmap.tick_red, true);
        }

        switch (day) {
            case 1:
                ViewGroup.LayoutParams layoutParams = vTopPlan.getLayoutParams();
                layoutParams.width = DisplayUtil.dip2px(this, 65);
                vTopPlan.setLayoutParams(layoutParams);
                break;
            case 2:
                layoutParams = vTopPlan.getLayoutParams();
                layoutParams.width = DisplayUtil.dip2px(this, 125);
                vTopPlan.setLayoutParams(layoutParams);
                break;
            case 3:
                layoutParams = vTopPlan.getLayoutParams();
                layoutParams.width = DisplayUtil.dip2px(this, 185);
                vTopPlan.setLayoutParams(layoutParams);
                break;
            case 4:
                layoutParams = vTopPlan.getLayoutParams();
                layoutParams.width = DisplayUtil.dip2px(this, 245);
                vTopPlan.setLayoutParams(layoutParams);
                break;
            case 5:
                layoutParams = vTopPlan.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                vTopPlan.setLayoutParams(layoutParams);
                vRightPlan.setVisibility(View.VISIBLE);

                layoutParams = vBottomPlan.getLayoutParams();
                layoutParams.width = DisplayUtil.dip2px(this, 75);
                vBottomPlan.setLayoutParams(layoutParams);
                break;
            case 6:
                layoutParams = vTopPlan.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                vTopPlan.setLayoutParams(layoutParams);
                vRightPlan.setVisibility(View.VISIBLE);

                layoutParams = vBottomPlan.getLayoutParams();
                layoutParams.width = DisplayUtil.dip2px(this, 168);
                vBottomPlan.setLayoutParams(layoutParams);
                break;
            case 7:
                layoutParams = vTopPlan.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                vTopPlan.setLayoutParams(layoutParams);
                vRightPlan.setVisibility(View.VISIBLE);

                layoutParams = vBottomPlan.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                vBottomPlan.setLayoutParams(layoutParams);
                break;
        }
    }
}
