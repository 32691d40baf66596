/*
 * Shows the signed-in user's profile page. It reads the cached login token, user id, industry and
 * city lookup maps and user details, fills the header views from them, and wires each entry row to
 * open another screen or a dialog. When the cached details are missing it hands off to
 * TokenOverdue. When the cached fetch stamp differs from getTime() it requests fresh details, and
 * onLoadSuccess stores them with a new stamp and redraws through initUserInfo. UserInfoUpData
 * events on EventBus trigger a full or level-only redraw between registration in init and
 * unregistration in onDestroy.
 */
package com.quanonor.bsuw.V3home.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.AdvActivity;
import com.quanonor.bsuw.V3home.activity.AttentionAndFansActivity;
import com.quanonor.bsuw.V3home.activity.IntegrateActivity;
import com.quanonor.bsuw.V3home.activity.MyShopActivity;
import com.quanonor.bsuw.V3home.activity.MyWalletActivity;
import com.quanonor.bsuw.V3home.activity.PersonInfoActivity;
import com.quanonor.bsuw.V3home.activity.SetActivity;
import com.quanonor.bsuw.V3home.activity.TokenDetailActivity;
import com.quanonor.bsuw.V3home.mineActivity.BizMaleChainActivity;
import com.quanonor.bsuw.V3home.mineActivity.BusinessTalkActivity;
import com.quanonor.bsuw.V3home.mineActivity.MyCollectActivity;
import com.quanonor.bsuw.V3home.mineActivity.MyNoteActivity;
import com.quanonor.bsuw.V3home.mineActivity.UserPublishActivity;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3model.NeteaseTokenBean;
import com.quanonor.bsuw.V3model.ShopStatusBean;
import com.quanonor.bsuw.V3model.UserDetailsBean;
import com.quanonor.bsuw.V3model.eventBean.UserInfoUpData;
import com.quanonor.bsuw.V3util.fragmentDialog.ShareDialog;
import com.quanonor.bsuw.api.ApiFactoryNET;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.home.view.EnterApplyForActivity;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.im.CircleImageView;

import java.net.HttpURLConnection;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class MineFragment extends BaseFragment {

    private RelativeLayout rlSet;
    private LinearLayout llCompile;
    private LinearLayout llMyWallet;
    private LinearLayout llMyNote;
    private RelativeLayout rlMineTalk;
    private LinearLayout llMyWorld;
    private RelativeLayout rlMineMaleChain;
    private RelativeLayout rlMineShop;
    private LinearLayout llMyCollect;
    private CircleImageView civUserHead;
    private TextView tvUserName;
    private LinearLayout llToken;
    private TextView tvToken;
    private ImageView ivToken;
    private ImageView ivUserSex;
    private TextView tvUserLocation;
    private TextView tvUserIndustry;
    private TextView tvDescribe;
    private RelativeLayout rlShare;
    private RelativeLayout rlMineAttention;
    private RelativeLayout rlMineHeyue;
    private RelativeLayout rlMineJifen;


    /**
     * Industry code to display name, loaded from the "industry" cache entry; a code with no entry
     * makes initUserInfo show placeholder text.
     */
    private Map<Integer, String> map;
    /**
     * City code to display name, loaded from the "city" cache entry and used the same way as the
     * industry map.
     */
    private Map<Integer, String>cityMap;
    public NeteaseTokenBean.DataBean userId;
    public LoginTokenBean userToken;
    /**
     * Cached user details that the click handlers read at tap time for the level, avatar, user
     * name, user id and share URL.
     */
    public UserDetailsBean userInfo;
    public ShopStatusBean shopStatusBean;
    /**
     * Built on the first showInDevDialog call and reused for every later call.
     */
    private Dialog mExDialog;
    private ImageView ivAdv;
    /**
     * Stamp saved alongside the last fetched details; initUserInfo compares it with getTime() to
     * decide whether to fetch again.
     */
    private String GetUserInfoTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Views are bound before init because initUserInfo writes straight into them.
        initView(view);
        init();
        setListener();

        return view;
    }


    private void initView(View view) {
        rlSet = view.findViewById(R.id.rl_set);
        llCompile = view.findViewById(R.id.ll_compile);
        llMyWallet = view.findViewById(R.id.ll_my_wallet);
        llMyNote = view.findViewById(R.id.ll_my_note);
        rlMineTalk = view.findViewById(R.id.rl_mine_talk);
        llMyWorld = view.findViewById(R.id.ll_my_world);
        rlMineMaleChain = view.findViewById(R.id.rl_mine_male_chain);
        rlMineShop = view.findViewById(R.id.rl_mine_shop);
        llMyCollect = view.findViewById(R.id.ll_my_collect);
        civUserHead = view.findViewById(R.id.civ_icon);
        tvUserName = view.findViewById(R.id.tv_name);
        llToken = view.findViewById(R.id.ll_token);
        tvToken = view.findViewById(R.id.tv_token);
        ivToken = view.findViewById(R.id.iv_token);
        ivUserSex = view.findViewById(R.id.iv_sex);
        tvUserLocation = view.findViewById(R.id.tv_location);
        tvUserIndustry = view.findViewById(R.id.tv_industry);
        tvDescribe = view.findViewById(R.id.tv_describe);
        rlShare = view.findViewById(R.id.rl_share);
        rlMineAttention = view.findViewById(R.id.rl_mine_attention);
        rlMineHeyue = view.findViewById(R.id.rl_mine_heyue);
        rlMineJifen = view.findViewById(R.id.rl_mine_jifen);
        ivAdv = view.findViewById(R.id.iv_adv);
    }

    /**
     * Loads the session data and both lookup maps before initUserInfo runs, because initUserInfo
     * reads the maps and the token. The EventBus registration here is paired with the unregister
     * in onDestroy.
     */
    private void init() {
        userToken = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        userId = (NeteaseTokenBean.DataBean) CacheUtils.getInstance().loadCache("userId");
        map = (Map<Integer, String>) CacheUtils.getInstance().loadCache("industry");
        cityMap = (Map<Integer, String>)CacheUtils.getInstance().loadCache("city");
        initUserInfo();
        EventBus.getDefault().register(this);
    }

    /**
     * Redraws the header from the cached "userInfo" entry. It may also start an asynchronous
     * refresh whose response comes back through onLoadSuccess and calls this method again.
     */
    private void initUserInfo() {
        userInfo = (UserDetailsBean) CacheUtils.getInstance().loadCache("userInfo");
        // With no cached details the session is treated as expired and no view is filled.
        if (userInfo==null){
            TokenOverdue(getContext());
            return;
        }
        GetUserInfoTime = (String) CacheUtils.getInstance().loadCache("GetUserInfoTime");
        // A missing stamp or one that differs from getTime() starts a fetch. The fetch is
        // asynchronous, so the cached values below are shown first and replaced when the response
        // arrives.
        if(GetUserInfoTime==null||!GetUserInfoTime.equals(getTime())){
            // The Authorization value is token_type, a space, then access_token.
            getUserInfo(userInfo.getData().getUser_id(), userToken.getToken_type()+" "+userToken.getAccess_token());
        }
        ImageUtils.LoadImageHead(civUserHead, userInfo.getData().getAvatar());
        tvUserName.setText(userInfo.getData().getUsername());
        // Only "man" and "woman" set an icon; any other value leaves the sex image unchanged.
        if (userInfo.getData().getSex().equals("man")) {
            ivUserSex.setImageResource(R.mipmap.man);
        } else if (userInfo.getData().getSex().equals("woman")) {
            ivUserSex.setImageResource(R.mipmap.woman);
        }
        // Map.get returns null for an unknown or unset industry code, which is shown as
        // placeholder text.
        if (map.get(userInfo.getData().getIndustry()) == null) {
            tvUserIndustry.setText("未设置");
        } else {
            tvUserIndustry.setText(map.get(userInfo.getData().getIndustry()));

        }
        if(cityMap.get(userInfo.getData().getLocation())==null){
            tvUserLocation.setText("未设置");
        }else {
            tvUserLocation.setText(cityMap.get(userInfo.getData().getLocation()));

        }
        // A null or empty description falls back to a fixed prompt text.
        if (userInfo.getData().getDesc() == null || userInfo.getData().getDesc().equals("")) {
            tvDescribe.setText("暂未填写个人简介");
        } else {
            tvDescribe.setText(userInfo.getData().getDesc());
        }
        tvToken.setText(userInfo.getData().getLevel() + "");
        // Picks the level badge by threshold, for example 999 gives the below-1000 icon, 1500 the
        // below-2000 icon, and 2000 or more the above-2000 icon.
        int token = 0;
        if(userInfo.getData().getLevel()<1000){
            token = R.mipmap.token_below_1000_small;
        }else if (userInfo.getData().getLevel()<2000){
            token = R.mipmap.token_below_2000_small;
        }else {
            token = R.mipmap.token_above_2000_small;
        }
        ivToken.setImageResource(token);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }




    /**
     * Runs on the main thread because it touches views. isUpData wins when both flags are set.
     * isUpTH refreshes only the level text, so the badge icon keeps its old threshold.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpDataInfo(UserInfoUpData data) {
        if (data.isUpData ) {
            initUserInfo();
        }else if(data.isUpTH){
            userInfo = (UserDetailsBean) CacheUtils.getInstance().loadCache("userInfo");
            tvToken.setText(userInfo.getData().getLevel() + "");
        }
    }

    /**
     * Requests the shop status with the current token and routes the response to onLoadSuccess;
     * errors are dropped without feedback.
     */
    private void getShopStatus(){
        ApiFactoryNET.getwApiNET().getShopStatus(userToken.getToken_type()+" "+userToken.getAccess_token())
                .compose(ApiUtils.<Response<ShopStatusBean>>getScheduler())
                .subscribe(response->onLoadSuccess(response),e->{});
    }

    /**
     * Requests user details for the given id with "setting" as the third argument; a failure is
     * shown as a toast with the exception message.
     */
    private void getUserInfo(int id, String token){
        ApiFactoryV3.getwApi()
                .getUserInfo(id,token,"setting")
                .compose(ApiUtils.<Response<UserDetailsBean>>getScheduler())
                .subscribe(response->onLoadSuccess(response), e->{ShowToast(e.getMessage());});

    }
    /**
     * Shared handler for both request types; it picks the branch by the runtime type of the
     * response body.
     */
    private void onLoadSuccess(Response response){
        // A returned authorization header replaces the cached access token with the header value
        // after its first seven characters, so later requests send the renewed token.
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        // Any non-200 code is passed to ErrorBean.ShowError, and no view is updated.
        if(response.code()== HttpURLConnection.HTTP_OK){
            if(response.body() instanceof ShopStatusBean){
                hideProgreesDialog();
                shopStatusBean = (ShopStatusBean) response.body();
                if(shopStatusBean.getData()!=null){
                    // Statuses 2, 3 and 5 open the shop screen. Statuses 0, 1, 4 and 6 each show a
                    // message dialog. Any other status does nothing.
                    if (shopStatusBean.getData().getStatus() == 2||shopStatusBean.getData().getStatus() == 3||shopStatusBean.getData().getStatus() == 5) {
                        startActivity(new Intent(getActivity(), MyShopActivity.class));
                    } else if (shopStatusBean.getData().getStatus() == 0) {
                        showExDialog("店铺正在等待审核中", true, null, null);
                    } else if (shopStatusBean.getData().getStatus()==1){
                        showExDialog("店铺正在审核中", true, null, null);
                    } else if (shopStatusBean.getData().getStatus()==4){
                        showExDialog("店铺被封禁", true, null, null);
                    }else if (shopStatusBean.getData().getStatus()==6){
                        showExDialog("暂时闭店", true, null, null);
                    }
                }else{
                    // No shop data means no shop exists yet, so the shop application screen opens.
                    startActivity(new Intent(getActivity(), EnterApplyForActivity.class));
                }
            }else if(response.body()instanceof UserDetailsBean){
                // Saving the new stamp before initUserInfo matters: while getTime() still returns
                // the same value, the stamp check there skips another fetch instead of requesting
                // again.
                UserDetailsBean body = (UserDetailsBean) response.body();
                CacheUtils.getInstance().saveCache("userInfo",body);
                CacheUtils.getInstance().saveCache("GetUserInfoTime",getTime());
                initUserInfo();
            }
        }else {
            ErrorBean.ShowError(response,getContext());
        }
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }
 
    /**
     * Each handler reads userInfo or userId when tapped, not when registered, so it sees redraws
     * done after setup.
     */
    private void setListener() {
        llToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TokenDetailActivity.class);
                // The level is passed under the "token" extra.
                intent.putExtra("token", userInfo.getData().getLevel());
                startActivity(intent);
            }
        });
        ivAdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AdvActivity.class);
                startActivity(intent);
            }
        });
        llCompile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
                startActivity(intent);
            }
        });
        rlSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SetActivity.class);
                startActivity(intent);
            }
        });
        llMyWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyWalletActivity.class);
                startActivity(intent);
            }
        });
        llMyNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyNoteActivity.class);
                startActivity(intent);
            }
        });
        rlMineTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BusinessTalkActivity.class);
                startActivity(intent);
            }
        });
        llMyWorld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id here comes from the "userId" cache entry, not from userInfo, while
                // userInfo itself is handed over too.
                UserPublishActivity.actionStart(getContext(),userId.getUser_id(),userInfo);
            }
        });
        rlMineMaleChain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BizMaleChainActivity.class);
                startActivity(intent);
            }
        });
        rlMineShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the shared in-development dialog rather than opening a screen.
                showInDevDialog();



            }
        });
        llMyCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyCollectActivity.class);
                startActivity(intent);
            }
        });
        rlMineAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AttentionAndFansActivity.class);
                startActivity(intent);
            }
        });
        rlMineHeyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInDevDialog();

            }
        });
        rlMineJifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IntegrateActivity.class);
                startActivity(intent);
            }
        });

        rlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share dialog receives type "user" plus the avatar, name, profile URL, user
                // id and level as strings.
                ShareDialog shareDialog = new ShareDialog();
                Bundle args = new Bundle();
                args.putString("type", "user");
                args.putString("img", userInfo.getData().getAvatar());
                args.putString("content", userInfo.getData().getUsername());
                args.putString("url", userInfo.getMeta().getUrl());
                args.putString("id", userInfo.getData().getUser_id() + "");
                args.putString("token",userInfo.getData().getLevel()+"");
                shareDialog.setArguments(args);
                // show needs a FragmentManager, which is null when the fragment is not attached,
                // so the dialog is skipped then.
                if (getFragmentManager() != null) {
                    shareDialog.show(getFragmentManager(), "");
                }
            }
        });

    }

    /**
     * Shows a wrap-content dialog built from dialog_show_indev.
     */
    private void showInDevDialog() {
        // Inflation and setup happen once; later taps reuse the same Dialog instance.
        if(mExDialog == null){
            mExDialog = new Dialog(getContext(), R.style.dialog);
            View view = View.inflate(getContext(),R.layout.dialog_show_indev,null);
            mExDialog.addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        }
        mExDialog.show();
    }
}
