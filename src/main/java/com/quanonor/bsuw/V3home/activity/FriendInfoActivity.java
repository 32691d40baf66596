/*
 * Shows another user's profile, or the viewer's own, and offers the actions that fit the
 * relationship: follow, share, chat, add, accept or reject a friend request, delete, remark and
 * blacklist. The launch extras from the actionStart variants are read in initData. Those flags,
 * plus an isMyFriend query, drive btnShow to pick one action button, and setListener wires the
 * clicks. Every UserPresenter reply lands in onLoadSuccess, which branches on body type and HTTP
 * status. For 201 and 204 it branches on ApiType, so each click handler sets that tag before
 * calling the presenter. Accept or reject outcomes are held and posted over EventBus from
 * onDestroy.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.FriendInfoShareImgAdapter;
import com.quanonor.bsuw.V3home.mineActivity.UserPublishActivity;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.PostListBean;
import com.quanonor.bsuw.V3model.UserDetailsBean;
import com.quanonor.bsuw.V3model.eventBean.IntegrateEvent;
import com.quanonor.bsuw.V3model.eventBean.UserInfoUpData;
import com.quanonor.bsuw.V3model.eventBean.VerifyMessageBean;
import com.quanonor.bsuw.V3util.PopupWindowUtil;
import com.quanonor.bsuw.V3util.fragmentDialog.AskDialog;
import com.quanonor.bsuw.V3util.fragmentDialog.RemarkDialog;
import com.quanonor.bsuw.V3util.fragmentDialog.ShareDialog;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.activity.P2PMessageActivity;
import com.quanonor.bsuw.home.view.ShowBigImageActivity;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/*
 * ta资料
 * */
@CreatePresenter(UserPresenter.class)
public class FriendInfoActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {

    private ImageView civIcon,ivInfoSex,ivToken,ivFocus,ivInfoToken,ivAdd;
    private TextView tvInfoName,tvInfoLocation,tvInfoIndustry,tvInfoDesc,tvTokenDetail,tvToken,tvInfoToken,tvAdd;
    private LinearLayout llAdd;
    private Button btnChat,btnPass,btnNoPass,btnTemporary;
    private RelativeLayout rlBtn,rlFocus,rlShare,rlDynamic,rlMore;
    /**
     * Id-to-name tables for industry and city, loaded from CacheUtils in initData; an id with no
     * entry displays the "not set" text instead of a name.
     */
    private Map<Integer,String> map,cityMap;
    /**
     * Profile reply; stays null until the first UserDetailsBean arrives, and most click handlers
     * read it.
     */
    private UserDetailsBean bean;
    private RecyclerView rvTaShare;
    /**
     * Backing list shared with adapter; PostListBean replies are appended to it, not swapped in.
     */
    private List<PostListBean.DataBeanXX> worlds;
    private FriendInfoShareImgAdapter adapter;
    /**
     * Tag telling onLoadSuccess which request a 201 or 204 belongs to; the compared values are
     * "Focus", "Pass", "Temporary", "cFocus", "Delete" and "cTask".
     */
    private String ApiType;
    /**
     * isFriend comes from FriendService at start and is changed by accept and delete; the other
     * three come from launch extras and default to false.
     */
    private boolean isFriend,isVerify,isSearch,isTemporary;
    /**
     * position is the caller's list index of the system message, echoed back in VerifyMessageBean
     * so the caller can find that row.
     */
    private int user_id,position;
    /**
     * Set only by the SystemMessage variant of actionStart; the pass and no-pass buttons hand it
     * to onSystemNotificationDeal.
     */
    private SystemMessage message;
    /**
     * Built lazily on the first tap of rlMore and reused afterwards; popView is its content view.
     */
    private PopupWindow morePop;
    private View popView;
    private String roomid;
    /**
     * Becomes true once an accept or reject finishes, or fails with a code other than 408;
     * onDestroy posts verifyMessageBean only in that case.
     */
    private boolean isOperation = false;
    private VerifyMessageBean verifyMessageBean;

    /**
     * Plain profile launch; isSearch true skips the Token-level gate on the add button in
     * onLoadSuccess.
     */
    public static void actionStart(Context context, int user_id, boolean isVerify,boolean isSearch){
        Intent intent = new Intent(context,FriendInfoActivity.class);
        intent.putExtra("user_id",user_id);
        intent.putExtra("isVerify",isVerify);
        intent.putExtra("isSearch",isSearch);
        context.startActivity(intent);
    }

    /**
     * Launch from a friend-request notice: isVerify true makes btnShow offer pass and no-pass for
     * a non-friend, acting on the serialized message.
     */
    public static void actionStart(Context context, int user_id, boolean isVerify, SystemMessage message,int position){
        Intent intent = new Intent(context,FriendInfoActivity.class);
        intent.putExtra("user_id",user_id);
        intent.putExtra("isVerify",isVerify);
        intent.putExtra("SystemMessage",message);
        intent.putExtra("position",position);
        context.startActivity(intent);
    }

    /**
     * Launch from a chat room: for a non-friend, btnShow offers the temporary-chat button, which
     * uses roomid.
     */
    public static void actionStart(Context context, int user_id, String roomid, boolean isTemporary){
        Intent intent = new Intent(context,FriendInfoActivity.class);
        intent.putExtra("user_id",user_id);
        intent.putExtra("roomid",roomid);
        intent.putExtra("isTemporary",isTemporary);
        context.startActivity(intent);
    }

    /**
     * When isTask is true, a successful follow also completes the points task identified by
     * stage_id.
     */
    public boolean isTask;
    public int stage_id;

    /**
     * Launch used for a points task; neither isVerify nor isSearch is set, so both read as false.
     */
    public static void actionIntegrateStart(Context context,int user_id,boolean isTask,int stage_id){
        Intent intent = new Intent(context,FriendInfoActivity.class);
        intent.putExtra("user_id",user_id);
        intent.putExtra("isTask",isTask);
        intent.putExtra("stage_id",stage_id);
        context.startActivity(intent);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_friend_info;
    }

    @Override
    public void initView() {
        // White status bar with dark icons, with the content kept out from under the system bars.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        rvTaShare = findViewById(R.id.rv_ta_share);
        rlMore = findViewById(R.id.rl_more);
        civIcon = findViewById(R.id.civ_icon);
        tvInfoName = findViewById(R.id.tv_info_name);
        ivInfoSex = findViewById(R.id.iv_info_sex);
        tvInfoLocation = findViewById(R.id.tv_info_location);
        tvInfoIndustry = findViewById(R.id.tv_info_industry);
        tvInfoDesc = findViewById(R.id.tv_info_desc);
        tvInfoToken = findViewById(R.id.tv_info_token);
        tvToken = findViewById(R.id.tv_token);
        ivInfoToken = findViewById(R.id.iv_info_token);
        ivToken = findViewById(R.id.iv_token);
        tvTokenDetail = findViewById(R.id.tv_token_detail);
        rlDynamic = findViewById(R.id.rl_dynamic);
        rlFocus = findViewById(R.id.rl_focus);
        rlShare = findViewById(R.id.rl_share);
        ivFocus = findViewById(R.id.iv_focus);
        btnChat = findViewById(R.id.btn_chat);
        llAdd = findViewById(R.id.ll_add);
        tvAdd = findViewById(R.id.tv_add);
        ivAdd = findViewById(R.id.iv_add);
        btnPass = findViewById(R.id.btn_pass);
        btnNoPass = findViewById(R.id.btn_nopass);
        btnTemporary = findViewById(R.id.btn_temporary);
        rlBtn = findViewById(R.id.rl_btn);
    }

    /**
     * Caches and initToken/initUserInfo run first because later steps read userToken and userInfo.
     * The extras are read before the isFriend query, which needs user_id. A missing user_id
     * becomes 0. The adapter must exist before setListener, which registers its item click.
     */
    @Override
    public void initData(Bundle bundle) {
        map = (Map<Integer, String>) CacheUtils.getInstance().loadCache("industry");
        cityMap = (Map<Integer, String>) CacheUtils.getInstance().loadCache("city");
        initToken();
        initUserInfo();
        user_id = getIntent().getIntExtra("user_id",0);
        isVerify = getIntent().getBooleanExtra("isVerify",false);
        isSearch = getIntent().getBooleanExtra("isSearch",false);
        isTemporary = getIntent().getBooleanExtra("isTemporary",false);
        roomid = getIntent().getStringExtra("roomid");
        message = (SystemMessage) getIntent().getSerializableExtra("SystemMessage");
        position = getIntent().getIntExtra("position",0);
        isTask = getIntent().getBooleanExtra("isTask",false);
        stage_id = getIntent().getIntExtra("stage_id",0);

        // FriendService identifies accounts by string, so the int id is turned into text by
        // concatenation, e.g. 42 becomes "42".
        isFriend = NIMClient.getService(FriendService.class).isMyFriend(user_id+"");
        //创建集合用于绑定视图
        worlds = new ArrayList<>();
        //初始化适配器
        adapter = new FriendInfoShareImgAdapter(R.layout.friend_info_share_img_item,worlds);
        // Thumbnails scroll sideways in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTaShare.setLayoutManager(linearLayoutManager);
        rvTaShare.setAdapter(adapter);

        btnShow();
        setListener();

        // The auth header is token_type, a space, then access_token; the reply comes back to
        // onLoadSuccess as a UserDetailsBean.
        getPresenter().getUserInfo(user_id,userToken.getToken_type()+" "+userToken.getAccess_token(),"setting");
    }

    /**
     * Handles every presenter reply: a 200 is told apart by body class, 201 and 204 by ApiType,
     * 404 is ignored, and other codes go to ErrorBean.
     */
    @Override
    public void onLoadSuccess(Response response) {
        // A refreshed token may come back in the authorization header. substring(7) drops a
        // 7-character scheme prefix such as "Bearer ", and the result is cached so later calls
        // send the new token.
        if(response.headers().get("authorization")!=null){
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken",userToken);
        }
        if(response.code() == 200){
            if(response.body() instanceof UserDetailsBean){
                bean = (UserDetailsBean)response.body();
                // On the viewer's own profile, a changed level or hot value against the cached
                // userInfo posts UserInfoUpData so other screens refresh, and the fresh bean
                // replaces the cache. Only someone else's profile shows the button row and follow
                // control.
                if(bean.getMeta().getRelationship().isOneself()){
                    if(userInfo.getData().getLevel()!=bean.getData().getLevel()||userInfo.getMeta().getHot()!=bean.getMeta().getHot()){
                        EventBus.getDefault().post(UserInfoUpData.getInstance(false,true));
                    }
                    CacheUtils.getInstance().saveCache("userInfo",bean);
                }else {
                    rlBtn.setVisibility(View.VISIBLE);
                    rlFocus.setVisibility(View.VISIBLE);
                }
                ImageUtils.LoadImageHead(civIcon,bean.getData().getAvatar());

                // A non-empty alias (the viewer's remark) is shown in place of the username.
                if(TextUtils.isEmpty(bean.getMeta().getRelationship().getAlias())){
                    tvInfoName.setText(bean.getData().getUsername());
                }else {
                    tvInfoName.setText(bean.getMeta().getRelationship().getAlias());
                }
                // Only the followed state is set here; the unfollowed icon comes from the layout.
                if(bean.getMeta().getRelationship().isFocus()){
                    ivFocus.setImageResource(R.mipmap.attention);
                }
                // Any sex value other than "man" gets the woman icon.
                if(bean.getData().getSex().equals("man")){
                    ivInfoSex.setImageResource(R.mipmap.man);
                }else {
                    ivInfoSex.setImageResource(R.mipmap.woman);
                }
                if(map.get(bean.getData().getIndustry())==null){
                    tvInfoIndustry.setText("未设置");
                }else {
                    tvInfoIndustry.setText(map.get(bean.getData().getIndustry()));
                }
                if(cityMap.get(bean.getData().getLocation())==null){
                    tvInfoLocation.setText("未设置");
                }else {
                    tvInfoLocation.setText(cityMap.get(bean.getData().getLocation()));
                }

                tvInfoDesc.setText(TextUtils.isEmpty(bean.getData().getDesc())?"暂未填写个人简介":bean.getData().getDesc());
                tvInfoToken.setText(bean.getData().getLevel()+"");
                tvToken.setText(bean.getData().getLevel()+"");
                // Picks icon tiers from the level. For example, 1000 gives the below-1000 icons,
                // 1500 gives below-2000, and 2001 gives above-2000.
                if(bean.getData().getLevel()<=1000){
                    ivInfoToken.setImageResource(R.mipmap.token_below_1000_small);
                    ivToken.setImageResource(R.mipmap.token_below_1000);
                }else if(bean.getData().getLevel()<=2000){
                    ivInfoToken.setImageResource(R.mipmap.token_below_2000_small);
                    ivToken.setImageResource(R.mipmap.token_below_2000);
                }else {
                    ivInfoToken.setImageResource(R.mipmap.token_above_2000_small);
                    ivToken.setImageResource(R.mipmap.token_above_2000);
                }

                // Unless the screen was opened from search, a viewer whose own level is under 2300
                // gets the add row disabled and relabelled. For example, 2299 blocks adding and
                // 2300 allows it.
                if(!isSearch){
                    if(userInfo.getData().getLevel()<2300){
                        tvAdd.setText("Token低于2300");
                        tvAdd.setTextColor(getResources().getColor(R.color.main999));
                        ivAdd.setVisibility(View.GONE);
                        llAdd.setEnabled(false);
                    }
                }

                // Requests page 1 with 5 posts only after the profile arrives; that reply returns
                // here as a PostListBean.
                getPresenter().getUserWorld(user_id,userToken.getToken_type()+" "+userToken.getAccess_token(),1,5,
                        "attached,user_info",null);
            }else if(response.body() instanceof PostListBean){
                // This local bean shadows the field, so the profile held in the field is not
                // replaced.
                PostListBean bean = (PostListBean)response.body();
                worlds.addAll(bean.getData());
                adapter.notifyDataSetChanged();
            }
        }else if(response.code() == 201){
            //创建成功
            if(ApiType.equals("Focus")){
                ivFocus.setImageResource(R.mipmap.attention);
                bean.getMeta().getRelationship().setFocus(true);
                if(isTask){
                    ApiType = "cTask";
                    /**
                     * 完成积分任务
                     * */
                    getPresenter().completeIntegrateTask("Bearer "+userToken.getAccess_token(),response.headers().get("Location"),stage_id);
                }
            }else if(ApiType.equals("Pass")){
                // 201 after accepting: the server has recorded the new friendship.
                ShowToast("添加成功");
            }else if(ApiType.equals("Temporary")){
                // The temporary session was created, so the P2P chat opens with this user.
                P2PMessageActivity.actionStart(this,user_id+"",bean.getData().getUsername());
            }
        }else if(response.code() == 204){
            //服务器端成功删除该资源，并且没有返回任何数据。
            if(ApiType.equals("cFocus")){
                ivFocus.setImageResource(R.mipmap.unattention);
                bean.getMeta().getRelationship().setFocus(false);
            }else if(ApiType.equals("Delete")){
                ShowToast("删除成功");
            }else if(ApiType.equals("cTask")){
                EventBus.getDefault().post(IntegrateEvent.getInstance("daily"));
            }
        }else if(response.code() == 404){
        }else {
            // ErrorBean handles every status not matched above, including failures.
            ErrorBean.ShowError(response,this);
        }
    }

    /**
     * Priority order: a friend gets chat, then a pending request gets pass/no-pass, then a room
     * launch gets the temporary button, and anyone else gets add. It only sets VISIBLE, so callers
     * hide stale buttons before re-running it.
     */
    private void btnShow(){
        if(isFriend){
            btnChat.setVisibility(View.VISIBLE);
        }else {
            if(isVerify){
                btnPass.setVisibility(View.VISIBLE);
                btnNoPass.setVisibility(View.VISIBLE);
            }else {
                if(isTemporary){
                    btnTemporary.setVisibility(View.VISIBLE);
                }else {
                    llAdd.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setListener() {
        //代币详情
        tvTokenDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bean is null until the profile reply arrives, so taps before then do nothing.
                if(bean!=null){
                    Intent intent = new Intent(FriendInfoActivity.this, TokenDetailActivity.class);
                    intent.putExtra("token",bean.getData().getLevel());
                    startActivity(intent);
                }
            }
        });

        civIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bean!=null){
                    Intent intent = new Intent(FriendInfoActivity.this, ShowBigImageActivity.class);
                    intent.putExtra("icon", bean.getData().getAvatar());
                    startActivity(intent);
                }
            }
        });

        rlFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses from the bean's current focus flag; the 201 and 204 handlers flip that
                // flag, so repeated taps alternate follow and unfollow.
                if(bean.getMeta().getRelationship().isFocus()){
                    //取消
                    ApiType = "cFocus";
                    getPresenter().CancelFocusUser(bean.getData().getUser_id(),"Bearer "+userToken.getAccess_token());
                }else {
                    //关注
                    ApiType = "Focus";
                    getPresenter().FocusUser(bean.getData().getUser_id(),"Bearer "+userToken.getAccess_token());
                }
            }
        });

        rlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the profile's avatar, name, url, id and level to the share dialog as
                // string arguments.
                ShareDialog shareDialog = new ShareDialog();
                Bundle bundle = new Bundle();
                bundle.putString("type","user");
                bundle.putString("img",bean.getData().getAvatar());
                bundle.putString("content",bean.getData().getUsername());
                bundle.putString("url",bean.getMeta().getUrl());
                bundle.putString("id",bean.getData().getUser_id()+"");
                bundle.putString("token",bean.getData().getLevel()+"");
                shareDialog.setArguments(bundle);
                Log.e("FriendInfoActivity","saaaaaaaaaaaaaaaaaa"+bundle);
                if (getFragmentManager() != null) {
                    shareDialog.show(getSupportFragmentManager(), "");
                }
            }
        });

        rlDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPublishActivity.actionStart(FriendInfoActivity.this,user_id,bean);
            }
        });

        rlMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPop();
            }
        });

        // Any thumbnail opens the full post list; the tapped position is not used.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                UserPublishActivity.actionStart(FriendInfoActivity.this,user_id,bean);
            }
        });

        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bean!=null){
                    P2PMessageActivity.actionStart(FriendInfoActivity.this,user_id+"",bean.getData().getUsername());
                }
            }
        });

        btnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pass and no-pass go through onSystemNotificationDeal, differing only in the
                // flag.
                onSystemNotificationDeal(message, true);
            }
        });

        btnNoPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSystemNotificationDeal(message, false);
            }
        });

        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a verification request over the IM service rather than through the
                // presenter.
                sendFiriendMsg(user_id+"");
            }
        });

        btnTemporary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 201 reply to this call opens the chat in onLoadSuccess.
                ApiType = "Temporary";
                getPresenter().ChatRoomTemporary("Bearer "+userToken.getAccess_token(),roomid,user_id+"");
            }
        });
    }

    /**
     * The request goes out with an empty verification note. Success shows a toast; failure and
     * exception are only printed to standard output.
     */
    private void sendFiriendMsg(String uid) {
        NIMClient.getService(FriendService.class)
                .addFriend(new AddFriendData(uid, VerifyType.VERIFY_REQUEST, ""))
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        ShowToast("发送好友请求成功");
                    }

                    @Override
                    public void onFailed(int code) {
                        System.out.println("发送好友请求失败----->"+code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        System.out.println("发送好友请求异常----->"+exception);
                    }
                });
    }

    /**
     * Acts only on AddFriend messages; any other type does nothing. On success it records the
     * outcome with position. An accept also tells the server (ApiType "Pass"), marks the user a
     * friend and hides pass/no-pass, so btnShow now shows chat. A reject hides the whole button
     * row.
     */
    private void onSystemNotificationDeal(SystemMessage message, final boolean pass) {
        if (message.getType() == SystemMessageType.AddFriend) {
            NIMClient.getService(FriendService.class)
                    .ackAddFriendRequest(message.getFromAccount(), pass)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            isOperation = true;
                            verifyMessageBean = new VerifyMessageBean();
                            verifyMessageBean.setSuccess(true);
                            verifyMessageBean.setPosition(position);
                            if(pass){
                                verifyMessageBean.setPass(true);
                                ApiType = "Pass";
                                getPresenter().addFriendSucCallBack(user_id,userToken.getToken_type()+" "+userToken.getAccess_token());
                                isFriend = true;
                                btnPass.setVisibility(View.GONE);
                                btnNoPass.setVisibility(View.GONE);
                                btnShow();
                            }else {
                                rlBtn.setVisibility(View.GONE);
                                verifyMessageBean.setPass(false);
                            }
                        }

                        @Override
                        public void onFailed(int code) {
                            Toast.makeText(FriendInfoActivity.this, "failed, error code=" + code,
                                    Toast.LENGTH_LONG).show();
                            // Code 408 returns before isOperation is set, which leaves the buttons
                            // visible and posts nothing on destroy.
                            if (code == 408) {
                                return;
                            }
                            isOperation = true;
                            verifyMessageBean = new VerifyMessageBean();
                            verifyMessageBean.setSuccess(false);
                            verifyMessageBean.setPosition(position);
                            rlBtn.setVisibility(View.GONE);
                        }

                        @Override
                        public void onException(Throwable exception) {

                        }
                    });
        }
    }

    /**
     * The accept or reject result is delivered to subscribers only when this screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isOperation){
            EventBus.getDefault().post(verifyMessageBean);
        }
    }

    /**
     * After the IM deletion succeeds, the server is told (ApiType "Delete") and the chat button is
     * swapped for add. A failure or exception only closes the progress dialog and shows a toast.
     */
    private void deleteFriend(int id){
        showProgreesDialog("删除中...");
        NIMClient.getService(FriendService.class).deleteFriend(id+"")
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        hideProgreesDialog();
                        ShowToast("删除成功");
                        ApiType = "Delete";
                        getPresenter().delFriendSucCallBack(id,userToken.getToken_type()+" "+userToken.getAccess_token());
                        btnChat.setVisibility(View.GONE);
                        llAdd.setVisibility(View.VISIBLE);
                        isFriend = false;
                    }

                    @Override
                    public void onFailed(int code) {
                        hideProgreesDialog();
                        ShowToast("删除失败");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        hideProgreesDialog();
                        ShowToast("删除失败");
                    }
                });
    }

    /**
     * The popup is built once; its delete, remark and blacklist rows are shown from isFriend at
     * that moment, and later changes do not revisit them. Each call reapplies the window settings
     * and then toggles display.
     */
    private void initPop(){
        if(morePop==null){
            popView = View.inflate(this, R.layout.friend_info_more_pop,null);
            View rlReport = popView.findViewById(R.id.rl_report);
            View rlDelete = popView.findViewById(R.id.rl_delete);
            View rlRemake = popView.findViewById(R.id.rl_remake);
            View rlAddBlack = popView.findViewById(R.id.rl_add_black);

            morePop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(isFriend){
                rlDelete.setVisibility(View.VISIBLE);
                rlRemake.setVisibility(View.VISIBLE);
                rlAddBlack.setVisibility(View.VISIBLE);
            }

            rlReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePop.dismiss();
                    // The user id is passed for both report arguments.
                    ReportActivity.actionStart(FriendInfoActivity.this,bean.getData().getUser_id()+"",bean.getData().getUser_id()+"");
                }
            });

            rlDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    morePop.dismiss();
                    // The confirmation dialog runs deleteFriend only from its second button.
                    showExDialog(FriendInfoActivity.this, "将同时删除双方人脉", null, view1 -> {
                        deleteFriend(user_id);
                    }, new String[]{"取消", "确定"});
                }
            });

            rlRemake.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePop.dismiss();
                    // The remark dialog is seeded with the current alias so it can be edited.
                    RemarkDialog removeDialog = new RemarkDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("friend_id",user_id);
                    bundle.putString("alias",bean.getMeta().getRelationship().getAlias());
                    removeDialog.setArguments(bundle);
                    removeDialog.show(getSupportFragmentManager(), "");
                }
            });

            rlAddBlack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePop.dismiss();
                    // AskDialog with type "black" handles blacklisting this user.
                    AskDialog blackDialog = new AskDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("type","black");
                    bundle.putInt("friend_id",user_id);
                    blackDialog.setArguments(bundle);
                    blackDialog.show(getSupportFragmentManager(), "");
                }
            });

        }

        morePop.setFocusable(true);
        morePop.setOutsideTouchable(true);
        morePop.update();
        // A fully transparent background, so only the popup layout is drawn.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        morePop.setBackgroundDrawable(dw);
        morePop.setAnimationStyle(R.style.AnimationPreview);
        showPopupWindow(rlMore, popView);
    }

    /**
     * Toggles the popup: when hidden it shows it at PopupWindowUtil's computed spot shifted 24
     * pixels left, and when showing it dismisses it.
     */
    private void showPopupWindow(View view, View popView) {
        // 判断popWindow窗口的状态是否为显示状态
        if (!morePop.isShowing()) {
            // 计算弹窗显示位置
            int[] location = PopupWindowUtil.calculatePopWindowPos(view, popView);
            // 调整位置  偏移量
            location[0] -= 24;
            // showAtLocation(View parent, int gravity, int x,int y)：相对于父控件的位置显示
            morePop.showAtLocation(view, Gravity.TOP | Gravity.START, location[0], location[1]);
        } else {
            // 如果窗口存在，则隐藏
            morePop.dismiss();
        }
    }

    /**
     * Left empty, so a failed load shows nothing to the user.
     */
    @Override
    public void onLoadFail(String msg) {
    }

}
