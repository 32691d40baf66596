/*
 * Shows the user's friends as a paged list with a header of shortcut rows, pull-to-refresh,
 * load-more and a popup menu of extra actions. onCreateView runs initView, then init, then
 * setListener; init builds the adapter and header and starts loading page 1, and setListener wires
 * views created by both earlier steps. getFriendList sends the cached token and a page number to
 * the API, and onLoadSuccess handles the response by status code. The onPullDownToRefresh flag
 * decides whether a successful page replaces or extends the shared list and shares, and
 * friendListBean keeps the last page's meta for the next page number.
 */
package com.quanonor.bsuw.V3home.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.AddFriendActivity;
import com.quanonor.bsuw.V3home.activity.AttentionAndFansActivity;
import com.quanonor.bsuw.V3home.activity.FriendInfoActivity;
import com.quanonor.bsuw.V3home.activity.MyBlockActivity;
import com.quanonor.bsuw.V3home.activity.SearchLocaFriendActivity;
import com.quanonor.bsuw.V3home.activity.VerificationActivity;
import com.quanonor.bsuw.V3home.adapter.FriendListAdapter;
import com.quanonor.bsuw.V3home.mineActivity.MyWorldActivity;
import com.quanonor.bsuw.V3model.FriendListBean;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3model.basebean.UserInfoBean;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.V3util.PopupWindowUtil;
import com.quanonor.bsuw.V3util.fragmentDialog.ChoiceFriendDialog;
import com.quanonor.bsuw.V3util.fragmentDialog.ShareDialog;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.home.im.util.SystemMessageUnreadManager;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.home.view.ScanActivity;
import com.quanonor.bsuw.home.view.ShopListActivity;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.GPSUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Response;

public class PrivateChainFragment extends BaseFragment {

    private RecyclerView rvFriendList;
    private FriendListAdapter adapter;
    /**
     * Backing list for the adapter, which holds this same instance; it is cleared on refresh and
     * on a failed first page, and appended to on every successful page.
     */
    private List<UserInfoBean.DataBean> list;
    /**
     * Share URLs, taken from the values of each page's meta share map; the item child click reads
     * this at the same position as list.
     */
    private List<String> shares;
    private ImageView ivMore;
    private PopupWindow morePop;
    private View popView;
    /**
     * Body of the latest 200 response; its meta page number is the base for load-more, and it
     * stays null until the first success.
     */
    private FriendListBean friendListBean;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Loaded from cache in init; its access token is replaced and re-cached whenever a response
     * carries an authorization header.
     */
    private LoginTokenBean token;
    /**
     * True means the next successful page replaces the content; false means it is appended and
     * load-more is completed. It starts true so the first load from init replaces.
     */
    private boolean onPullDownToRefresh = true;
    /**
     * A single inflated view reused as the adapter's empty view for both error and "no friends"
     * cases; only the text in tvEx changes.
     */
    private View ErrorView;
    private LinearLayout llShopList;
    private RelativeLayout rlVerifyMessage;
    private LinearLayout llSearch;
    private LinearLayout llMyBlock;
    private LinearLayout llMyWorld;
    private TextView tvRemind;
    private TextView tvEx;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private_chain, container, false);
        // initView must come first because init uses rvFriendList and swipeRefresh; setListener
        // comes last because it needs the adapter and the header views that init creates.
        initView(view);
        init();
        setListener();
        return view;
    }

    private void initView(View view) {
        rvFriendList = view.findViewById(R.id.rv_friend_list);
        ivMore = view.findViewById(R.id.iv_more);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        llSearch = view.findViewById(R.id.ll_search);
        // Inflated with no parent because the adapter attaches it later as its empty view.
        ErrorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
        tvEx = ErrorView.findViewById(R.id.tv_ex);
    }

    private void init() {
        token = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        shares = new ArrayList<>();
        list = new ArrayList<>();
        // The adapter keeps a reference to list, so changing list and then calling
        // notifyDataSetChanged refreshes the rows.
        adapter = new FriendListAdapter(R.layout.friend_list_item, list);
        initAdapterHead();
        rvFriendList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvFriendList.setAdapter(adapter);
        // The spinner is shown before the first request; the error, 200, 404 and other-code paths
        // turn it off, but the 401 path does not.
        swipeRefresh.setRefreshing(true);
        getFriendList(1);
    }

    //初始化header
    private void initAdapterHead() {
        // Header views are found here rather than in initView, so the shortcut fields stay null
        // until init has run.
        View view = View.inflate(getActivity(), R.layout.friend_list_head, null);
        llShopList = view.findViewById(R.id.ll_shop_list);
        rlVerifyMessage = view.findViewById(R.id.rl_verify_message);
        llMyBlock = view.findViewById(R.id.ll_my_block);
        llMyWorld = view.findViewById(R.id.ll_my_world);
        tvRemind = view.findViewById(R.id.tv_remind);
        // The badge is hidden when the unread count is 0; otherwise it shows the count as text, so
        // a count of 3 displays "3".
        if (SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount() == 0) {
            tvRemind.setVisibility(View.GONE);
        }else {
            tvRemind.setText(SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount()+"");
            tvRemind.setVisibility(View.VISIBLE);
        }
        adapter.addHeaderView(view);
        // Lets the header stay visible while the empty view is shown, so the shortcuts remain
        // usable with no friends or on error.
        adapter.setHeaderAndEmpty(true);
    }

    //获取好友列表
    private void getFriendList(int page) {
        // The auth header is the token type, a space, then the access token, so type "T" and token
        // "abc" give "T abc". Pages start at 1 and hold 25 items each.
        ApiFactoryV3.getwApi().getFriendList(token.getToken_type() + " " + token.getAccess_token(), page, 25)
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> {
                    onLoadSuccess(response);
                }, throwable -> {
                    // On a failed request, page 1 empties both lists and shows the network error
                    // view, while a later page only marks load-more as failed and keeps the rows
                    // already shown.
                    swipeRefresh.setRefreshing(false);
                    if (page == 1) {
                        shares.clear();
                        list.clear();
                        tvEx.setText("网络好像出了点问题");
                        adapter.setEmptyView(ErrorView);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.loadMoreFail();
                    }
                });
    }

    private void onLoadSuccess(Response response) {
        // A refreshed token arrives in the response header; the code drops its first seven
        // characters, keeps the rest as the new access token, and saves it so later requests use
        // it.
        if (response.headers().get("authorization") != null) {
            token.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", token);
        }
        // Status codes are handled as follows: 200 adds data, 404 ends paging, 401 goes to the
        // base fragment's TokenOverdue, and anything else shows a generic error.
        if (response.code() == 200) {
            friendListBean = null;
            friendListBean = (FriendListBean) response.body();
            // A refresh clears old rows before adding the new page. A load-more instead signals
            // completion so the adapter can ask for the next page later.
            if (onPullDownToRefresh) {
                list.clear();
                shares.clear();
            } else {
                adapter.loadMoreComplete();
            }
            // Share URLs from this page are appended in the map's iteration order, then the page's
            // users are appended to list.
            Set<Map.Entry<String, String>> entries = friendListBean.getMeta().getShare()
                    .entrySet();
            for (Map.Entry<String, String> entry : entries) {
                shares.add(entry.getValue());
            }
            list.addAll(friendListBean.getData());
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        } else if (response.code() == 404) {
            // Load-more is switched off. The list is not cleared here, so rows already shown stay;
            // the "no friends" view appears only when nothing has been loaded, for example when
            // page 1 returns 404.
            adapter.loadMoreEnd();
            swipeRefresh.setRefreshing(false);
            if (list.size() == 0) {
                tvEx.setText("您还没有好友哦");
                adapter.setEmptyView(ErrorView);
                adapter.notifyDataSetChanged();
            }
        } else if (response.code() == 401) {
            // The spinner is left running on this path; all handling is delegated to TokenOverdue.
            TokenOverdue(getActivity());
        } else {
            // For any other code, the spinner stops, load-more is marked failed and the
            // unknown-error text is put in the empty view; the loaded rows are not cleared.
            swipeRefresh.setRefreshing(false);
            adapter.loadMoreFail();
            tvEx.setText("未知错误，请稍后再试");
            adapter.setEmptyView(ErrorView);
            adapter.notifyDataSetChanged();
        }
    }

    private void setListener() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Builds share arguments from the row at position: avatar, username, the level
                // stored under the key "token", the user id, and the share URL from shares at the
                // same index.
                ShareDialog shareDialog = new ShareDialog();
                Bundle data = new Bundle();
                data.putString("type", "user");
                data.putString("img", list.get(position).getAvatar());
                data.putString("content",
                        list.get(position).getUsername());
                data.putString("token", list.get(position).getLevel() + "");
                data.putString("id", list.get(position).getUser_id() + "");
                data.putString("url", shares.get(position));
                shareDialog.setArguments(data);
                // The dialog is shown only while a fragment manager is available, that is, while
                // the fragment is attached.
                if (getFragmentManager() != null)
                    shareDialog.show(getFragmentManager(), "");
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sets the flag so the result replaces the content, reloads page 1, and re-enables
                // load-more, which a 404 turns off.
                onPullDownToRefresh = true;
                getFriendList(1);
                adapter.setEnableLoadMore(true);
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the friend's profile by user id, taken from list at the clicked position.
                FriendInfoActivity.actionStart(getActivity(), list.get(position).getUser_id(),false,false);
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The next page is the last successful meta page plus one, so meta page 2 requests
                // page 3. friendListBean is set only after a 200 response.
                onPullDownToRefresh = false;
                getFriendList(friendListBean.getMeta().getPage() + 1);
            }
        }, rvFriendList);

        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPop();
            }
        });

        // These header shortcuts each open one activity; their views exist only after
        // initAdapterHead, which is why setListener runs after init.
        llShopList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AttentionAndFansActivity.class);
                startActivity(intent);
            }
        });

        rlVerifyMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VerificationActivity.class);
                startActivity(intent);
            }
        });

        llMyBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyBlockActivity.class);
                startActivity(intent);
            }
        });

        llMyWorld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyWorldActivity.class);
                startActivity(intent);
            }
        });

        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchLocaFriendActivity.class);
                startActivity(intent);
            }
        });
    }

    //设置验证消息的未读数量
    public void setUnread(){
        // The null check makes calls before the header is built do nothing; otherwise the badge
        // follows the same rule as in initAdapterHead.
        if (tvRemind != null) {
            if (SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount() == 0) {
                tvRemind.setVisibility(View.GONE);
            }else{
                tvRemind.setText(SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount()+"");
                tvRemind.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initPop() {
        // The popup and its click listeners are built once, on the first tap, and reused
        // afterwards; the settings below are reapplied on every tap.
        if (morePop == null) {
            popView = View.inflate(getActivity(), R.layout.friend_list_more_pop, null);
            View viewCreateBlock = popView.findViewById(R.id.ll_create_block);
            View viewAddFriend = popView.findViewById(R.id.ll_add_friend);
            View viewScan = popView.findViewById(R.id.ll_scan);
            morePop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewCreateBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each menu action dismisses the popup before opening its dialog or activity.
                    morePop.dismiss();
                    ChoiceFriendDialog choiceFriendDialog = new ChoiceFriendDialog();
                    Bundle data = new Bundle();
                    // Opens ChoiceFriendDialog with type 1 under the tag "createBlock".
                    data.putInt("type", 1);
                    choiceFriendDialog.setArguments(data);
                    choiceFriendDialog.show(getFragmentManager(), "createBlock");
                }
            });
            viewAddFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePop.dismiss();
                    Intent intent = new Intent(getActivity(), AddFriendActivity.class);
                    startActivity(intent);
                }
            });

            viewScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePop.dismiss();
                    // From API 23 on, camera and storage permissions are requested at runtime
                    // before ScanActivity opens, and a denial shows a toast; older versions open
                    // the scanner directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionUtils.requestRuntimePermission(getActivity(),
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionListener() {
                                    @Override
                                    public void onGranted() {
                                        Intent intent = new Intent(PrivateChainFragment.this.getContext(), ScanActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {
                                        ShowToast("请开启权限");
                                    }
                                });
                    } else {
                        Intent intent = new Intent(PrivateChainFragment.this.getContext(), ScanActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
        // Being focusable and outside-touchable lets a touch outside the popup dismiss it.
        morePop.setFocusable(true);
        morePop.setOutsideTouchable(true);
        morePop.update();
        // A colour of 0x0 is fully transparent, so the popup layout draws without a visible
        // background.
        ColorDrawable dw = new ColorDrawable(0x0);
        morePop.setBackgroundDrawable(dw);
        morePop.setAnimationStyle(R.style.AnimationPreview);
        showPopupWindow(ivMore, popView);
    }


    private void showPopupWindow(View btn_pop, View view) {
        // Works as a toggle: a tap while the popup is showing dismisses it. Otherwise the position
        // comes from PopupWindowUtil and x is shifted 24 pixels left, so a computed x of 300
        // becomes 276.
        if (!morePop.isShowing()) {
            int[] location = PopupWindowUtil.calculatePopWindowPos(btn_pop, view);
            location[0] = location[0] - 24;
            morePop.showAtLocation(btn_pop, Gravity.START | Gravity.TOP, location[0], location[1]);
        } else {
            morePop.dismiss();
        }
    }

    //权限获取
    private void GPSisOpen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Location permission is requested through the static MainActivity.mainActivity rather
            // than this fragment's own activity.
            PermissionUtils.requestRuntimePermission(MainActivity.mainActivity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            // With permission granted but the location service off, a dialog
                            // offers the location settings screen, started with request code 8;
                            // with it on, ShopListActivity opens.
                            if (!GPSUtils.isOPen(MainActivity.mainActivity)) {
                                showExDialog("开启位置服务，获取精准位置", false, null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, 8);
                                    }
                                });
                            } else {
                                Intent intent = new Intent(PrivateChainFragment.this.getContext(), ShopListActivity.class);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            ShowToast("请开启权限");
                        }
                    });
        } else {
            // Below API 23 there is no permission or location-service check; ShopListActivity
            // opens directly.
            startActivity(new Intent(getContext(), ShopListActivity.class));
        }
    }
}
