/*
 * Shows another user's profile and lets the viewer chat, send a friend request, or use a popup
 * menu to delete, report, follow or unfollow, blacklist, or set a remark. initData reads the
 * target account from the intent, checks friendship through the IM SDK and asks the presenter for
 * the profile. Every presenter reply comes back through onLoadSuccess, which branches on the
 * body's type. A profile reply starts getUserInfo, which fetches the IM user record and fills the
 * text views, and it also loads the image strip. Focus and blacklist requests are only sent from
 * the popup, so the popup views they update are bound before their replies arrive.
 */
package com.quanonor.bsuw.home.im.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.PopupWindowUtil;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter.FriendsInfoHorizontalListAdapter;
import com.quanonor.bsuw.home.im.bean.FriendInfoBean;
import com.quanonor.bsuw.home.im.view.HorizontalListView;
import com.quanonor.bsuw.home.model.CancelFocusResultsBean;
import com.quanonor.bsuw.home.model.FocusResultsBean;
import com.quanonor.bsuw.home.model.ReportResultsBean;
import com.quanonor.bsuw.home.presenter.FriendsPresenter;
import com.quanonor.bsuw.home.view.ChangUserInfoActivity;
import com.quanonor.bsuw.home.view.ShowBigImageActivity;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.im.DemoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Response;

@CreatePresenter(FriendsPresenter.class)
public class FriendsInfoActivity extends BaseActivity<IBaseView, FriendsPresenter> implements IBaseView<Response> {

    private RelativeLayout mRlInfoMore;//更多
    private ImageView mCivInfoHp; //头像
    private TextView mTvInfoNickname; //姓名

    private TextView mTvInfoAi; //AI值
    private TextView mTvInfoSex;    //性别
    private TextView mTvInfoAge;    //年龄
    private TextView mTvInfoMarry;  //婚况
    private TextView mTvInfoCompany;    //公司
    private TextView mTvInfoIndustry;   //行业
    private TextView mTvInfoLocation;   //定位

    /**
     * Shows the profile's moment images, filled once the profile reply arrives.
     */
    private HorizontalListView mHlvInfoWord;   //横向列表

    private Button mTvInfoP2P;  //P2P聊天
    private Button mTvInfoAdd;  //加为好友

    /**
     * Both are built lazily in initPop and then kept, so later taps on the more button reuse the
     * same popup.
     */
    private View popView;
    private PopupWindow addPop;

    /**
     * Loaded from the cache in initData. Its token goes with every presenter call and is replaced
     * whenever a reply carries a new one.
     */
    private LoginBean loginBean;
    private int age;
    /**
     * Parsed from the viewer's own IM extension map, not from the profiled user's map.
     */
    private int level;//AI值;

    /**
     * Stays null until the profile reply arrives. initPop will not keep a popup while it is null,
     * and the follow toggle reads its is_focus flag.
     */
    private FriendInfoBean friendInfoBean;

    /**
     * The profiled user's IM account, taken from the intent and used by every request on this
     * screen.
     */
    private String account;

    /**
     * Read once from the SDK in initData and cleared only after a successful delete.
     */
    private boolean isFriend;   //是否好友

    /**
     * When true, the level check that can disable the add button is skipped.
     */
    private boolean isSearch;   //是否搜索

    /**
     * Changed only by the SDK blacklist callbacks. It decides whether the blacklist entry sends an
     * add or a cancel request, and it starts false each time the screen opens.
     */
    private boolean isBlack = false;    //是否在黑名单
    private TextView tvFocus;
    private ImageView ivFocus;
    private ImageView ivBlack;
    private TextView tvBlack;

    /**
     * Set by the getUserInfo callback. Chat and avatar taps do nothing while it is null.
     */
    private NimUserInfo userInfo;

    /**
     * Binds the layout's views to fields. The popup's own views are bound separately in initPop.
     */
    @Override
    public void initView() {
        transparentStatusBar();
        mRlInfoMore = (RelativeLayout) $(R.id.rl_info_more);
        mCivInfoHp = $(R.id.civ_info_hp);
        mTvInfoNickname = $(R.id.tv_info_nickname);
        mTvInfoAi = $(R.id.tv_info_ai);
        mTvInfoSex = $(R.id.tv_info_sex);
        mTvInfoAge = $(R.id.tv_info_age);
        mTvInfoMarry = $(R.id.tv_info_marry);
        mTvInfoCompany = $(R.id.tv_info_company);
        mTvInfoIndustry = $(R.id.tv_info_industry);
        mTvInfoLocation = $(R.id.tv_info_location);
        mHlvInfoWord = $(R.id.hlv_info_word);
        mTvInfoP2P = $(R.id.tv_info_p2p);
        mTvInfoAdd = $(R.id.tv_info_add);
    }

    /**
     * Needs the "account" extra. Without it the friendship check and all requests have no target.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

        account = getIntent().getStringExtra("account");
        isSearch = getIntent().getBooleanExtra("isSearch", false);

        //判断是否是好友
        isFriend = NIMClient.getService(FriendService.class).isMyFriend(account);

        //去掉自身的更多
        if (DemoCache.getAccount().equals(account)) {
            mRlInfoMore.setVisibility(View.GONE);
        }
        // Assumes a logged-in user is cached under "user". The progress dialog shown here is
        // hidden in onLoadSuccess or onLoadFail.
        loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");
        showProgreesDialog("加载中...");
        getPresenter().getFriendInfo(loginBean.getToken(), account);
        setListener();
    }

    /**
     * Wires the buttons. Chat and avatar taps depend on userInfo, which arrives asynchronously
     * after the profile reply.
     */
    private void setListener() {
        mTvInfoP2P.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo != null) {
                    Intent intent = new Intent(FriendsInfoActivity.this, P2PMessageActivity.class);
                    intent.putExtra("account", account);
                    intent.putExtra("name", userInfo.getName());
                    startActivity(intent);
                }

            }
        });
        // Sends a friend request whenever the button is tapped. The button can be disabled by the
        // level check in onLoadSuccess.
        mTvInfoAdd.setOnClickListener(v -> {
            sendFiriendMsg(account);
        });
        mCivInfoHp.setOnClickListener(v -> {
            if (userInfo != null) {
                // Passes only the avatar URL; the viewer activity loads the image itself.
                Intent intent = new Intent(this, ShowBigImageActivity.class);
                intent.putExtra("icon", userInfo.getAvatar());
                startActivity(intent);
            }
        });
        mHlvInfoWord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toBBS(view);
            }
        });
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_info_friends_info2;
    }


    /**
     * 删除好友
     */
    private void deleteFriend(String account) {
        showProgreesDialog("删除中...");
        getPresenter().deleteFriendsList(loginBean.getToken(), account);
        NIMClient.getService(FriendService.class).deleteFriend(account).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                hideProgreesDialog();
                ShowToast("删除成功");
                mTvInfoP2P.setVisibility(View.GONE);
                mTvInfoAdd.setVisibility(View.VISIBLE);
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
     *好友添加
     */
    private void sendFiriendMsg(String account) {
        NIMClient.getService(FriendService.class)
                .addFriend(new AddFriendData(account, VerifyType.VERIFY_REQUEST,"")).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                ShowToast("发送好友请求成功");
                System.out.println("发送好友请求成功");
            }

            @Override
            public void onFailed(int code) {
                // Failures and exceptions are only printed, with no toast.
                System.out.println("发送好友请求失败----->"+code);
            }

            @Override
            public void onException(Throwable exception) {
                System.out.println("发送好友请求异常----->"+exception);
            }
        });
    }

    @Override
    public void onLoadSuccess(Response response) {
        hideProgreesDialog();
        //响应头带有新token时，更新token
        if (response.headers().get("authorization") != null) {
            loginBean.setToken(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("user",loginBean);
        }
        // Status 200 dispatches by body type, 401 ends the session through TokenOverdue, and any
        // other code is shown through ErrorBean.
        if (response.code() == 200) {
            if (response.body() instanceof FriendInfoBean) {
                friendInfoBean = (FriendInfoBean) response.body();
                // The visible profile fields come from the IM user record fetched here, not from
                // friendInfoBean.
                getUserInfo();
                // On one's own profile neither the chat nor the add button is shown.
                if (!DemoCache.getAccount().equals(account)) {
                    if (isFriend) {
                        mTvInfoP2P.setVisibility(View.VISIBLE);
                    } else {
                        mTvInfoAdd.setVisibility(View.VISIBLE);
                        // For profiles not opened from search, the add button is disabled unless
                        // the viewer's own IM extension map has a "level" of at least 2000. A
                        // missing map or a missing key also disables it. For example, level "1500"
                        // disables the button and "2500" leaves it enabled.
                        if (!isSearch){
                            //判断商用资源是否低于2000
                            if (NIMClient.getService(UserService.class).getUserInfo(DemoCache.
                                    getAccount()).getExtensionMap() != null){
                                if (NIMClient.getService(UserService.class).getUserInfo(DemoCache.
                                        getAccount()).getExtensionMap().get("level") != null) {
                                    level = Integer.parseInt(NIMClient.getService(UserService.class)
                                            .getUserInfo(DemoCache.getAccount()).getExtensionMap().get("level").toString());
                                    if (level<2000){
                                        mTvInfoAdd.setText("商用资源Token低于2000");
                                        mTvInfoAdd.setEnabled(false);
                                    }
                                }else {
                                    mTvInfoAdd.setText("商用资源Token低于2000");
                                    mTvInfoAdd.setEnabled(false);
                                }
                            }else {
                                mTvInfoAdd.setText("商用资源Token低于2000");
                                mTvInfoAdd.setEnabled(false);
                            }
                        }
                    }
                }
                // Reverses the bean's own list in place, then drops the "local" placeholders. For
                // example ["a","local","b"] becomes ["b","local","a"] and the adapter gets
                // ["b","a"].
                Collections.reverse(friendInfoBean.getMoment_imgs());
                List<String> strings = new ArrayList<>();
                for (int i = 0; i < friendInfoBean.getMoment_imgs().size(); i++) {
                    if (!friendInfoBean.getMoment_imgs().get(i).equals("local")) {
                        strings.add(friendInfoBean.getMoment_imgs().get(i));
                    }
                }
                mHlvInfoWord.setAdapter(new FriendsInfoHorizontalListAdapter(strings));

            } else if (response.body() instanceof ReportResultsBean) { //举报成功
                hideProgreesDialog();
                ShowToast(((ReportResultsBean) response.body()).getMessage());
            } else if (response.body() instanceof FocusResultsBean) { //关注成功
                hideProgreesDialog();
                ShowToast(((FocusResultsBean) response.body()).getMessage());
                friendInfoBean.getInfo().setIs_focus(true);
                ivFocus.setImageResource(R.mipmap.cancelfocus);
                tvFocus.setText("取消关注");
            } else if (response.body() instanceof CancelFocusResultsBean) { //取消关注成功
                hideProgreesDialog();
                ShowToast(((CancelFocusResultsBean) response.body()).getMessage());
                friendInfoBean.getInfo().setIs_focus(false);
                ivFocus.setImageResource(R.mipmap.attention);
                tvFocus.setText("特别关注");
            } else if (response.body() instanceof FocusResultsBean.AddBlackBean) {
                NIMClient.getService(FriendService.class).addToBlackList(account)
                        .setCallback(new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {
                                ShowToast("加入黑名单成功");
                                tvBlack.setText("移除黑名单");
                                ivBlack.setImageResource(R.mipmap.cancelblack);
                                isBlack = true;
                            }

                            @Override
                            public void onFailed(int code) {
                                ShowToast("加入黑名单失败");
                            }

                            @Override
                            public void onException(Throwable exception) {
                                ShowToast("加入黑名单失败");
                            }
                        });
            } else if (response.body() instanceof FocusResultsBean.CancelBlackBean) {
                NIMClient.getService(FriendService.class).removeFromBlackList(account)
                        .setCallback(new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {
                                ShowToast("移出黑名单成功");
                                tvBlack.setText("加入黑名单");
                                ivBlack.setImageResource(R.mipmap.addblack);
                                isBlack = false;
                            }

                            @Override
                            public void onFailed(int code) {
                                ShowToast("移出黑名单失败");
                            }

                            @Override
                            public void onException(Throwable exception) {
                                ShowToast("移出黑名单失败");
                            }
                        });
            }

        } else if (response.code() == 401) {
            TokenOverdue(FriendsInfoActivity.this);
        } else {
            ErrorBean.ShowError(response,FriendsInfoActivity.this);
        }
    }

    /**
     * Any transport failure only hides the dialog and shows a generic toast. Screen state is left
     * as it was.
     */
    @Override
    public void onLoadFail(String msg) {
        Log.i("shibaiii", msg);
        hideProgreesDialog();
        ShowToast("加载失败");
    }


    public void toBBS(View v) {
        if (friendInfoBean == null) {
        }
    }

    /**
     * Opens or closes the more menu. The View parameter is not used.
     */
    public void onCompile(View view) {
        initPop();
    }

    /**
     * Builds the popup once and reuses it. If the profile has not loaded yet, the built popup is
     * discarded and nothing is shown, so a later tap rebuilds it.
     */
    private void initPop() {
        if (addPop == null) {
            addPop = new PopupWindow();
            popView = View.inflate(FriendsInfoActivity.this, R.layout.friends_activity_right_pop, null);
            View viewby = popView.findViewById(R.id.compile_pop_layout1);
            View viewjb = popView.findViewById(R.id.compile_pop_layout3);
            View viewsc = popView.findViewById(R.id.compile_pop_layout4);
            View viewbz = popView.findViewById(R.id.compile_pop_layout2);
            View viewsj = popView.findViewById(R.id.compile_pop_layout5);
            ivFocus = popView.findViewById(R.id.iv_focus);
            tvFocus = popView.findViewById(R.id.tv_focus);
            ivBlack = popView.findViewById(R.id.iv_black);
            tvBlack = popView.findViewById(R.id.tv_black);
            addPop = new PopupWindow(popView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            if (friendInfoBean==null){
                // 数据未加载完成时不保留弹窗，下次重新创建
                addPop = null;
                return;
            }

            //判断是否关注
            if (friendInfoBean.getInfo().isIs_focus()) {
                ivFocus.setImageResource(R.mipmap.cancelfocus);
                tvFocus.setText("取消关注");
            }

            //判断是否是好友
            if (isFriend) {
                viewby.setVisibility(View.VISIBLE);
                viewsj.setVisibility(View.VISIBLE);
            } else {
                viewby.setVisibility(View.GONE);
                viewsj.setVisibility(View.GONE);
            }
            // Each entry dismisses the popup before acting, so a dialog or new screen is not
            // covered by it.
            viewby.setOnClickListener(v1 -> {
                addPop.dismiss();
                showExDialog(this, "确定要删除该好友吗?", null, v -> {
                    deleteFriend(account);
                }, new String[]{"取消", "确定"});
            });
            // The report request is sent only after the user confirms. Its reply arrives as a
            // ReportResultsBean in onLoadSuccess.
            viewjb.setOnClickListener(v2 -> {
                addPop.dismiss();
                showExDialog(FriendsInfoActivity.this, "确定要举报好友吗？", null, v -> {
                    showProgreesDialog("正在举报好友...");
                    getPresenter().reportFriends(loginBean.getToken(), account);
                }, new String[]{"取消", "确定"});
            });
            // Chooses follow or unfollow from the bean's current is_focus. The reply handlers in
            // onLoadSuccess keep that flag in step.
            viewsc.setOnClickListener(v3 -> {
                addPop.dismiss();
                if (friendInfoBean.getInfo().isIs_focus()) {
                    showProgreesDialog("正在取消关注好友...");
                    getPresenter().cancelFocusFriends(loginBean.getToken(), account);
                } else {
                    showProgreesDialog("正在关注好友...");
                    getPresenter().focusFriends(loginBean.getToken(), account);
                }
            });
            // Opens the edit screen in remark mode with key "remake" and the current nickname
            // prefilled as the content.
            viewsj.setOnClickListener(v4 -> {
                addPop.dismiss();
                Intent intent = new Intent(FriendsInfoActivity.this, ChangUserInfoActivity.class);
                intent.putExtra("type", "备注");
                intent.putExtra("account", account);
                intent.putExtra("key", "remake");
                intent.putExtra("content", mTvInfoNickname.getText().toString());
                startActivity(intent);
            });
            // Adding sends the account as the "uid" field of a multipart form. Cancelling passes
            // the account directly. Both add the "Bearer " prefix that onLoadSuccess strips from
            // refreshed tokens.
            viewbz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isBlack) {
                        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        builder.addFormDataPart("uid", account);
                        getPresenter().addBlack("Bearer " + loginBean.getToken(), builder.build());
                    } else {
                        getPresenter().cancelBlack("Bearer " + loginBean.getToken(), account);
                    }
                }
            });
        }
        // These settings run on every call, including when the cached popup is reused, so an
        // outside touch always dismisses it.
        addPop.setFocusable(true);// 加了这个popupWindow可以点击
        addPop.setOutsideTouchable(true);
        addPop.update();
        ColorDrawable dw = new ColorDrawable(00000);
        addPop.setBackgroundDrawable(dw);
        //  动画效果
        addPop.setAnimationStyle(R.style.AnimationPreview);
        // Anchored to the more button, which is hidden on one's own profile.
        showPopupWindow(mRlInfoMore, popView);
    }

    /**
     * 设置pop显示动态位置
     *
     * @param popupWindow  锚点控件
     * @param contentView  需要显示的界面
     */
    private void showPopupWindow(View popupWindow, View contentView) {
        if (!addPop.isShowing()) {
            int[] locations = PopupWindowUtil.calculatePopWindowPos(popupWindow, contentView);
            locations[0] = locations[0] - 24;
            addPop.showAtLocation(popupWindow,
                    Gravity.TOP | Gravity.START, locations[0], locations[1]);
        } else {
            addPop.dismiss();
        }
    }

    /**
     * On Lollipop and later the status bar is made transparent and the layout extends under it.
     * Older versions use translucent status and navigation flags instead.
     */
    public void transparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Reads an extension value as text and maps a missing key to "". For example, with no
     * "company" key the result is "", which the caller shows as 未设置.
     */
    private String ext(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // This local list shadows the field, which is why the field is read as this.account.
        List<String> account = new ArrayList<>();
        account.add(this.account);
        NIMClient.getService(UserService.class).fetchUserInfo(account)
                .setCallback(new RequestCallback<List<NimUserInfo>>() {
                    @Override
                    public void onSuccess(List<NimUserInfo> param) {
                            userInfo = param.get(0);
                            //设置数据
                            ImageUtils.LoadImageHead(mCivInfoHp, userInfo.getAvatar());
                            mTvInfoNickname.setText(userInfo.getName());
                            // A gender value of "1" shows 女; any other value shows 男.
                            mTvInfoSex.setText(userInfo.getGenderEnum().getValue().toString().equals("1")?"女":"男");
                            if (userInfo.getExtensionMap() != null) {
                                // A missing "level" shows "0". A missing "marry" key, or any value
                                // other than "1", shows single.
                                mTvInfoAi.setText(userInfo.getExtensionMap().get("level") != null ? userInfo.getExtensionMap().get("level").toString() : "0");
                                if (userInfo.getExtensionMap().get("marry")!=null) {
                                    mTvInfoMarry.setText(userInfo.getExtensionMap().get("marry").equals("1")?"已婚":"单身");
                                }else {
                                    mTvInfoMarry.setText("单身");
                                }
                                mTvInfoIndustry.setText(ext(userInfo.getExtensionMap(), "industry"));
                                if (!TextUtils.isEmpty(ext(userInfo.getExtensionMap(), "company"))) {
                                    mTvInfoCompany.setText(userInfo.getExtensionMap().get("company").toString());
                                } else {
                                    mTvInfoCompany.setText("未设置");
                                }
                                if (!TextUtils.isEmpty(ext(userInfo.getExtensionMap(), "location"))) {
                                    // The location is split on "-". With two parts the first is
                                    // shown, with three or more the second, and with one part the
                                    // whole string. For example "A-B" shows "A" and "A-B-C" shows
                                    // "B".
                                    String[] citys = userInfo.getExtensionMap().get("location").toString().split("-");
                                    if (citys.length > 1) {
                                        mTvInfoLocation.setText((citys.length == 2) ? citys[0] + "" : citys[1] + "");
                                    } else {
                                        mTvInfoLocation.setText(userInfo.getExtensionMap().get("location").toString());
                                    }
                                } else {
                                    mTvInfoLocation.setText("未设置");
                                }
                                // An empty or missing age counts as 0 and shows 未设置.
                                if (TextUtils.isEmpty(ext(userInfo.getExtensionMap(), "age"))){
                                    age = 0;
                                }else {
                                    age = Integer.parseInt(userInfo.getExtensionMap().get("age").toString());
                                }
                                // Ages fall into fixed ranges. For example 35 shows "30-39" and 60
                                // shows "55以上". Only a negative age reaches the last branch, which
                                // shows the raw value.
                                if (age == 0) {
                                    mTvInfoAge.setText("未设置");
                                } else if (age<20&&age>0) {
                                    mTvInfoAge.setText("20以下");
                                } else if (age >= 20 && age <= 29) {
                                    mTvInfoAge.setText("20-29");
                                } else if (age >= 30 && age <= 39) {
                                    mTvInfoAge.setText("30-39");
                                } else if (age >= 40 && age <= 55) {
                                    mTvInfoAge.setText("40-55");
                                } else if (age > 55) {
                                    mTvInfoAge.setText("55以上");
                                } else {
                                    mTvInfoAge.setText(userInfo.getExtensionMap().get("age").toString());
                                }
                            } else {
                                // With no extension map at all, every extension-backed field shows
                                // its default.
                                mTvInfoAi.setText("0");
                                mTvInfoMarry.setText("单身");
                                mTvInfoIndustry.setText("");
                                mTvInfoCompany.setText("未设置");
                                mTvInfoLocation.setText("未设置");
                                mTvInfoAge.setText("未设置");
                            }
                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
    }
}
