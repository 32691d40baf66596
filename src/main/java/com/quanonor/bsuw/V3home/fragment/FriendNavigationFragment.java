/*
 * Shows the friend tab: a pull-to-refresh, paged friend list whose header holds a horizontal strip
 * of recommended friends and an ad banner, plus a drop-down menu for group chat, adding friends
 * and scanning. onCreateView binds views, loads the cached login token and builds both adapters,
 * then wires listeners, and the first page of friends, the recommendations and the ads are
 * requested right away. All three requests feed one handler, onLoadSuccess, which refreshes the
 * stored token from a response header, picks the UI update by the body's runtime type and uses the
 * ApiType field to tell friend-list 404s from the others. Scanning passes through a dialog chain
 * that asks for camera, then storage, before opening the scan screen.
 */
package com.quanonor.bsuw.V3home.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.AddFriendActivity;
import com.quanonor.bsuw.V3home.activity.FriendInfoActivity;
import com.quanonor.bsuw.V3home.activity.SearchLocaFriendActivity;
import com.quanonor.bsuw.V3home.adapter.FriendListAdapter;
import com.quanonor.bsuw.V3home.adapter.RecommendFriendsAdapter;
import com.quanonor.bsuw.V3model.ADSBean;
import com.quanonor.bsuw.V3model.FriendListBean;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3model.RecommendFriendBean;
import com.quanonor.bsuw.V3model.UserDetailsBean;
import com.quanonor.bsuw.V3model.basebean.UserInfoBean;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.V3util.PopupWindowUtil;
import com.quanonor.bsuw.V3util.RoundBanner.Banner;
import com.quanonor.bsuw.V3util.fragmentDialog.ChoiceFriendDialog;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.home.view.ReadAssetsTxtActivity;
import com.quanonor.bsuw.home.view.ScanActivity;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.GlideImageLoader;
import com.quanonor.bsuw.util.im.FriendDataCache;
import com.permissionx.guolindev.PermissionX;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * <p>
 * description:好友导航页面
 */
public class FriendNavigationFragment extends BaseFragment {

    private RelativeLayout rlSearch,rlMore;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView rvRecommendFriends;
    private Banner banner;
    /**
     * Backing list for the recommended-friends adapter; it is cleared and refilled on each
     * successful recommendation response.
     */
    private List<UserInfoBean.DataBean> list;
    private RecommendFriendsAdapter adapter;
    private RecyclerView rvFriendList;
    private FriendListAdapter friendListAdapter;
    /**
     * Backing list handed to FriendListAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<UserInfoBean.DataBean> friendList;
    private TextView tvEx;
    private View ErrorView;
    private ImageView ivEmpty;
    private LoginTokenBean token;
    /**
     * True when the next friend-list response should replace the list (first load or pull-down),
     * false when it should be appended after a load-more request.
     */
    private boolean onPullDownToRefresh = true;
    /**
     * Set to "FriendList" by getFriendList; onLoadSuccess treats a 404 as the end of the friend
     * list only while it holds that value.
     */
    private String ApiType = "";
    /**
     * Latest friend-list response; its meta page number is the base for the next load-more
     * request, so load-more needs one successful friend-list response first.
     */
    private FriendListBean friendListBean;
    /**
     * Share values taken from each friend-list response's meta map, appended per page and cleared
     * together with friendList.
     */
    private List<String> shares;
    private static final int REQUEST_CODE_PERMISSIONS = 123;
    private static final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Holds the latest permission dialog so either of its buttons can dismiss it.
     */
    private AlertDialog alertDialog;
    /**
     * Built on the first tap on the more button and reused afterwards.
     */
    private PopupWindow morePop;
    private View popView;
    private  LinearLayout ll_renmai;
    public UserDetailsBean userInfo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_navigation,container,false);
        initView(view);
        // init must run before setListener: it creates friendListAdapter and the recommendations
        // adapter that setListener attaches listeners to, and it reads the token every request
        // needs.
        init();
        setListener();
        return view;
    }

    /**
     * 初始化控件
     * @param view
     */
    private void initView(View view) {
        rvFriendList = (RecyclerView)view.findViewById(R.id.rv_friend_list);
        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh);
        // The empty view is inflated once and reused for both the no-friends and the network-error
        // states; only its text changes.
        ErrorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_empty_view, null);
        tvEx = (TextView) ErrorView.findViewById(R.id.tv_empty);
        ivEmpty = (ImageView) ErrorView.findViewById(R.id.iv_empty); ivEmpty.setImageResource(R.mipmap.null_friend);

        rlSearch = (RelativeLayout)view.findViewById(R.id.rl_search);
        rlMore = (RelativeLayout)view.findViewById(R.id.rl_more);
    }

    /**
     * 初始化
     */
    private void init(){
        // The token must be loaded before initFriend starts requests, because each request builds
        // its authorization value as token type, a space, then the access token.
        token = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        initFriend();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取推荐好友信息
     */
    private void getRecommendFri(){
        ApiFactoryV3.getwApi().getRecommendFri(token.getToken_type()+" "+token.getAccess_token())
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> {
                            // ApiType is cleared while this response is handled so a 404 here is
                            // not taken as the end of the friend list, then restored for a
                            // friend-list request that may still be pending.
                            String type = ApiType;
                            ApiType = "";
                            onLoadSuccess(response);
                            ApiType = type;
                            }
                        , throwable -> {

                        });

    }

    /**
     * 获取好友列表
     * @param page
     */
    private void getFriendList(int page){
        // Marks the request as a friend-list one before the call, so onLoadSuccess handles its 404
        // as the end of paging.
        ApiType = "FriendList";
        // Asks for 25 friends per page; callers pass page 1 for the first load and for refresh.
        ApiFactoryV3.getwApi().getFriendList(token.getToken_type()+" "+token.getAccess_token(),page,25)
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> {

                  onLoadSuccess(response);

                        }
                        , throwable -> {
                            swipeRefresh.setRefreshing(false);
                            // A failed first page empties both lists and shows the shared empty
                            // view with a network message; a failed later page only marks the
                            // load-more footer as failed and keeps the rows already shown.
                            if (page == 1){
                                shares.clear();
                                friendList.clear();
                                tvEx.setText("网络好像出了点问题");
                                friendListAdapter.setEmptyView(ErrorView);
                                friendListAdapter.notifyDataSetChanged();
                            }else {
                                friendListAdapter.loadMoreFail();
                            }
                        });
    }

    /**
     * 获取广告
     */
    private void getADS(){
        ApiFactoryV3.getwApi().getADS(token.getToken_type()+" "+token.getAccess_token())
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> {
                            // Same save-and-restore of ApiType as in getRecommendFri, so an ads
                            // 404 leaves friend-list paging untouched.
                            String type = ApiType;
                            ApiType = "";
                            onLoadSuccess(response);
                            ApiType = type;
                        }
                        , throwable -> {

                        });

    }

    /**
     * 获取信息成功
     * @param response
     */
    private void onLoadSuccess(Response response) {

        // When the server sends an authorization header, its first seven characters are dropped
        // and the rest replaces the access token, so "Bearer abc" becomes "abc"; the updated token
        // is saved to the cache for later requests.
        if (response.headers().get("authorization") != null) {
            token.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", token);
        }
        // Dispatches on the HTTP status; for 200 the body's runtime type decides which part of the
        // screen is updated.
        switch (response.code()) {
            case 200:
                if (response.body() instanceof RecommendFriendBean) {
                    list.clear();
                    list.addAll(((RecommendFriendBean)response.body()).getData());
                    adapter.setNewData(list);
                } else if (response.body() instanceof FriendListBean) {
                    friendListBean = null;
                    friendListBean = (FriendListBean) response.body();
                    // A replace-mode load clears friends and shares first; an append-mode load
                    // only closes the load-more footer and adds rows below the existing ones.
                    if (onPullDownToRefresh){
                        friendList.clear();
                        shares.clear();
                    }else {
                        friendListAdapter.loadMoreComplete();
                    }
                    // One share value is appended per map entry, in the map's iteration order.
                    for (Map.Entry<String, String> entry : friendListBean.getMeta().getShare().entrySet()){
                       shares.add(entry.getValue());
                    }
                    friendList.addAll(friendListBean.getData());
                    friendListAdapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(false);
                }else if (response.body() instanceof ADSBean){
                    ADSBean bean = (ADSBean)response.body();
                    List<String> images = new ArrayList<>();
                    // Image URLs keep the order of the ad data, so a banner click position indexes
                    // straight back into bean.getData() for its link.
                    for (int i = 0; i < bean.getData().size(); i++) {
                        images.add(i,bean.getData().get(i).getImg());
                    }
                    banner.setImageLoader(new GlideImageLoader());
                    banner.setBannerStyle(1);
                    //设置图片集合
                    banner.setImages(images);
                    // A click opens ReadAssetsTxtActivity with type 3 and the link of the clicked
                    // ad.
                    banner.setOnBannerListener(position -> {
                        Intent intent = new Intent(getContext(), ReadAssetsTxtActivity.class);
                        intent.putExtra("type",3);
                        intent.putExtra("url",bean.getData().get(position).getLink());
                        startActivity(intent);
                    });
                    banner.start();
                }
                break;
            case 401:
                // A 401 from any of the three requests goes to TokenOverdue from the base class.
                TokenOverdue(getContext());
                break;
                case 404:
                    // Only a friend-list 404 is acted on: it ends load-more paging and, if no
                    // friend has been loaded, shows the no-friends message. A 404 from ads or
                    // recommendations does nothing, because ApiType is empty while it is handled.
                    if (ApiType.equals("FriendList")) {
                        friendListAdapter.loadMoreEnd();
                        swipeRefresh.setRefreshing(false);
                        if (friendList.size() == 0) {
                            tvEx.setText("您还没有好友哦");
                            friendListAdapter.setEmptyView(ErrorView);
                            friendListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            default:
                // Any other status stops the spinner, fails the load-more footer and shows the
                // server error, whichever request produced it.
                swipeRefresh.setRefreshing(false);
                friendListAdapter.loadMoreFail();
                ErrorBean.ShowError(response,getContext());
                break;
        }
    }

    /**
     * 初始化好友列表
     */
    private void initFriend() {
        shares = new ArrayList<>();
        friendList = new ArrayList<>();
        // The adapter is created before initListHead because the header view is attached to it
        // there.
        friendListAdapter = new FriendListAdapter(R.layout.friend_list_item,friendList);
        initListHead();
        rvFriendList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvFriendList.setAdapter(friendListAdapter);
        // The spinner is shown until the first-page response or its error turns it off.
        swipeRefresh.setRefreshing(true);
        getFriendList(1);
    }

    /**
     * 初始化listHead的布局
     */
    private void initListHead() {
        View headView = View.inflate(getActivity(), R.layout.rv_recommend_friends_head, null);
        rvRecommendFriends = (RecyclerView)headView.findViewById(R.id.rv_recommend_friends);
        banner = (Banner)headView.findViewById(R.id.banner_friend_ads);
        list = new ArrayList<>();
        //创建并设置适配器
        adapter = new RecommendFriendsAdapter(R.layout.recommend_friends_item,list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation makes the recommendations a side-scrolling strip inside the
        // vertical friend list's header.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvRecommendFriends.setLayoutManager(linearLayoutManager);
        rvRecommendFriends.setAdapter(adapter);
        // setHeaderAndEmpty(true) keeps the recommendations and banner visible while the empty
        // view is shown.
        friendListAdapter.addHeaderView(headView);
        friendListAdapter.setHeaderAndEmpty(true);
        // Recommendations and ads are fetched once when the header is built; later reloads come
        // from pull-down refresh.
        getRecommendFri();
        getADS();
    }

    /**
     * 设置监听
     */
    private void setListener(){
        FriendDataCache.getInstance().setFriendChangListener(new FriendDataCache.FriendChangListener() {
            @Override
            public void onFriendChangListener() {

            }
            /**
             * 删除好友监听
             */
            @Override
            public void onFriendDeleteListener(List<String> list) {
                // Only the first id in the list is matched; it is parsed with Integer.parseInt,
                // which throws NumberFormatException for non-numeric text, and rows whose user_id
                // equals it are removed through the adapter.
                if (list.size() != 0){
                    if (friendList.size() != 0){
                        for (int i = 0; i <friendList.size() ; i++) {
                            if (friendList.get(i).getUser_id() == Integer.parseInt(list.get(0))){
                                friendListAdapter.remove(i);
                            }
                        }
                    }
                }
            }
        });
        //设置点击更多
        rlMore.setOnClickListener(v -> {
            initPop();
        });
        //设置点击搜索跳转
        rlSearch.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), SearchLocaFriendActivity.class));
        });
        //设置下拉刷新
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down switches back to replace mode, reloads page 1 with ads and
                // recommendations, and re-enables load more so paging resumes after an earlier
                // loadMoreEnd.
                onPullDownToRefresh =true;
                getFriendList(1);
                getADS();
                getRecommendFri();
                friendListAdapter.setEnableLoadMore(true);
            }
        });
        //设置好友列表点击监听
        friendListAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Opens the tapped friend's profile by user id from friendList.
            FriendInfoActivity.actionStart(getActivity(), friendList.get(position).getUser_id(),false,false);
        });
        //加载更多
        friendListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Switches to append mode and asks for the page after the last one received; if
                // the last response reported page 2, page 3 is requested.
                onPullDownToRefresh =false;
                getFriendList(friendListBean.getMeta().getPage()+1);
            }
        },rvFriendList);
        //推荐好友
        adapter.setOnItemClickListener((adapter, view, position) -> {
            FriendInfoActivity.actionStart(getActivity(),list.get(position).getUser_id(),false,false);
        });
    }

    /**
     * 初始化好友更多列表
     */
    private void initPop(){
        // The window and its three click handlers are set up only once; each menu action dismisses
        // the window before acting.
        if (morePop==null) {
            popView = View.inflate(getActivity(), R.layout.friend_list_more_pop, null);
            View ll_create_block = popView.findViewById(R.id.ll_create_block);//创建群聊
            View ll_add_friend = popView.findViewById(R.id.ll_add_friend);//添加好友
            View ll_scan = popView.findViewById(R.id.ll_scan);//扫一扫
            morePop = new PopupWindow(popView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll_create_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    morePop.dismiss();
                    ChoiceFriendDialog choiceFriendDialog = new ChoiceFriendDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type",1);
                    choiceFriendDialog.setArguments(bundle);
                    choiceFriendDialog.show(requireFragmentManager(), "createBlock");
                }
            });
            ll_add_friend.setOnClickListener(v -> {
                morePop.dismiss();
                startActivity(AddFriendActivity.class);

            });
            ll_scan.setOnClickListener(v -> {
                morePop.dismiss();

                    // 检查权限
                    if (Build.VERSION.SDK_INT >= 23) {
                        Log.e("TAG", "onClick: hasRecordingPermission == "+hasRecordingPermission());
                        if (!hasRecordingPermission()) {
                            showPermissionRequestDialog("相机信息授权提示\n","为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能",0);
                        } else {
                            // 已获得所有权限，执行需要权限的操作
                            performActionAfterPermissionGranted();
                        }
                    } else {
                        // Android 6.0以下版本，直接执行需要权限的操作
                        performActionAfterPermissionGranted();
                    }

            });
        }

        // These settings are reapplied on every open; focusable and outside-touchable let a tap
        // outside close the window, with a transparent ColorDrawable as its background.
        morePop.setFocusable(true);
        morePop.setOutsideTouchable(true);
        morePop.update();
        ColorDrawable dw = new ColorDrawable(0);
        morePop.setBackgroundDrawable(dw);
        morePop.setAnimationStyle(R.style.AnimationPreview);
        showPopupWindow(rlMore, popView);
    }

    /**
     * 显示或关闭下拉
     *
     * @param parentView
     * @param customView
     */
    private void showPopupWindow(View parentView, View customView) {
        // Acts as a toggle: a tap while the menu is showing closes it. The computed x is moved 24
        // pixels left, so 300 becomes 276.
        if (!morePop.isShowing()) {
            int[] location = PopupWindowUtil.calculatePopWindowPos(parentView, customView);
            location[0] = location[0] - 24;
            morePop.showAtLocation(parentView, Gravity.START | Gravity.TOP, location[0],  location[1]);
        } else {
            morePop.dismiss();
        }
    }

    /**
     * 申请相机或存储权限
     */
    private void requestRecordingPermission(int type) {
        String[] permission;
        // Type 0 asks for the camera only; any other type asks for both storage permissions.
        if (type==0) {
            permission = new String[]{Manifest.permission.CAMERA};
        }else {
            permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        // The result callback acts only when every requested permission is granted; if any is
        // denied the chain stops with no message.
        PermissionX.init(this)
                .permissions(permission).
                onForwardToSettings((scope,permissions)->{
                    // Called when PermissionX forwards a denial to settings; opens the app's
                    // permission settings page.
                    PermissionUtils.goToAppPermissionsSettings(getActivity());
                })
                .request((allGranted, grantedList, deniedList) -> {
                    // 请求结果回调
                    if (allGranted) {
                        // 取得相机权限后继续申请存储权限，取得存储权限后执行相关操作
                       if (type==0) {
                           showPermissionRequestDialog("相机信息授权提示\n","为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能",1);
                       }else {
                           performActionAfterPermissionGranted();
                       }
                    }
                });
    }

    /**
     * 显示权限申请提示对话框
     */
    private void showPermissionRequestDialog(String string,String string1,int i) {
        // The argument i is passed unchanged to requestRecordingPermission, so type 0 leads to the
        // camera request and type 1 to storage.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(string);
        builder.setMessage(string1);
        builder.setPositiveButton("允许", (dialog,which) -> {
            // 请求权限
            requestRecordingPermission(i);
            if (alertDialog!=null) {
                alertDialog.dismiss();
            }
        });
        builder.setNegativeButton("拒绝", (dialog,which) -> {
            // 用户拒绝请求权限，关闭对话框
            if (alertDialog!=null) {
                alertDialog.dismiss();
            }
        });

        // 创建并显示对话框
        alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * 检查存储读取权限
     *
     * @return 是否已授予
     */
    private boolean hasRecordingPermission() {
        // Only READ_EXTERNAL_STORAGE is checked, so a granted camera permission alone still leads
        // into the dialog chain.
        return ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void performActionAfterPermissionGranted() {
        // 已获得所有权限，执行需要权限的操作
        Log.e("TAG", "performActionAfterPermissionGranted:在这里执行权限被授予后的操作 ");
        // Reached when read-storage is already granted, below API 23, or after the storage request
        // succeeds.
        startActivity(new Intent (getContext(), ScanActivity.class));
    }
}
