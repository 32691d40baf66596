/*
 * Screen for finding and adding friends. Text submitted from the keyboard goes to the presenter's
 * friend search, and onLoadSuccess puts the results in place of the local search history. Tapping
 * a history row searches again, tapping a result opens its profile, and tapping a child view in a
 * result row sends a friend request. The contacts row checks the contacts permission before
 * opening the contacts screen. initView must run before initData, because init() binds adapters to
 * the views found there and setListener() needs the adapters that init() creates.
 */
package com.quanonor.bsuw.home.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter2.SearchFriendsListAdapter2;
import com.quanonor.bsuw.home.adapter2.SearchHistoryAdapter;
import com.quanonor.bsuw.home.im.activity.FriendsInfoActivity;
import com.quanonor.bsuw.home.model.SearchFriendsBean;
import com.quanonor.bsuw.home.presenter.FriendsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.sql.DbDao;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * @describe 添加好友页面
 */
@CreatePresenter(FriendsPresenter.class)
public class AddFriendsActivity extends BaseActivity<IBaseView, FriendsPresenter> implements IBaseView<Response<SearchFriendsBean>> {
    /**
     * 权限请求tag
     */
    private static final int TAG_PERMISSION = 1023;
    /**
     * Loaded from the "user" cache in init(); its token goes with every search request.
     */
    private LoginBean loginBean;
    private EditText edSearch;
    private RecyclerView mRvAddHistory;
    private RecyclerView mRvAddSearch;
    private LinearLayout mLlAddress;
    private SearchFriendsListAdapter2 adapter;
    /**
     * The same list instance is given to the search adapter, so onLoadSuccess changes it in place
     * and the click handlers index into it by adapter position.
     */
    private List<SearchFriendsBean.DataBean> list;
    private SearchFriendsBean searchFriendsBean;
    /**
     * Inflated once and given to the search adapter as its empty view when a search returns no
     * rows.
     */
    private View empty;
    private ImageView ivEmpty;
    private TextView tvEmpty;
    /**
     * Page number sent with each search; nothing here changes it from 1, so every successful
     * response replaces the old results.
     */
    private int index = 1;
    private DbDao mDbdao;
    private SearchHistoryAdapter hisAdapter;
    /**
     * Account of the last request that succeeded; only one is remembered, so tapping an earlier
     * account again after a different one sends a new request.
     */
    private String addFriendId = "";


    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true) //原理：如果当前设备支持状态栏字体变色，会设置状态栏字体为黑色，
                .statusBarColor(R.color.white)//状态栏设置为白色
                .fitsSystemWindows(true)
                .init();

        // These lookups must come before init(), which sets layout managers and adapters on these
        // views.
        mRvAddHistory = $(R.id.rv_add_history);
        mRvAddSearch = $(R.id.rv_add_search);
        edSearch = $(R.id.ed_add_friends_name);
        mLlAddress = $(R.id.ll_address);
        // Inflated without a parent because the adapter attaches it later.
        empty = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        ivEmpty = empty.findViewById(R.id.iv_empty);
        tvEmpty = empty.findViewById(R.id.tv_empty);
        ivEmpty.setImageResource(R.mipmap.friendempty);
        tvEmpty.setText("暂无好友信息");

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // init() must come first, since setListener() registers on hisAdapter and adapter, which
        // init() creates.
        init();
        setListener();

    }

    /**
     * 处理各种监听事件
     */
    private void setListener() {
        hisAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Fills the box and searches at once; the term is already stored, so nothing is
                // written to history.
                edSearch.setText(adapter.getData().get(position).toString());
                search(adapter.getData().get(position).toString());

            }
        });
        //搜索框监听
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When text is filtered, setText runs this watcher again; the loop stops once the
                // filtered text passes through unchanged.
                String content = edSearch.getText().toString();
                String s1 = ChangUserInfoActivity.stringFilter(content);
                if (!content.equals(s1)) {
                    edSearch.setText(s1);
                    // setText moves the cursor back to the start, so it is placed at the end
                    // again.
                    edSearch.setSelection(s1.length());
                    ShowToast("不允许输入空格和特殊符号哦");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //软键盘监听
        edSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts the IME send action or a hardware Enter; event is null for plain IME
            // actions, hence the null check. Returning true consumes the key.
            if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (!TextUtils.isEmpty(v.getText().toString().trim())) {
                    search(v.getText().toString().trim());
                    //加入历史记录
                    if (!mDbdao.hasData(v.getText().toString().trim())) {
                        mDbdao.insertData(v.getText().toString().trim());

                    }
                } else {
                    ShowToast("请输入内容");
                }
                return true;
            }
            return false;
        });
        //搜索好友列表子项的点击监听
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Requests go only to users who are not already friends; for a friend the tap does
                // nothing.
                if (!NIMClient.getService(FriendService.class).isMyFriend(list.get(position).getId())) {
                    // Stops a second request to the account that was just sent one.
                    if (addFriendId.equals(list.get(position).getId())) {
                        ShowToast("发送成功了，不要重复点击哦");
                    } else {
                        sendFiriendMsg(list.get(position).getId());
                    }
                }
            }
        });
        //通讯录加好友按钮监听
        mLlAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //6.0以上兼容
                if (Build.VERSION.SDK_INT >= 23) {
                    //检查权限
                    if (ContextCompat.checkSelfPermission(AddFriendsActivity.this,
                            Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // 判断是否需要向用户解释，为什么要申请具体权限
                        if (ActivityCompat.shouldShowRequestPermissionRationale(AddFriendsActivity.this,
                                Manifest.permission.READ_CONTACTS)) {
                            //申请权限
                            ActivityCompat.requestPermissions(AddFriendsActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, TAG_PERMISSION);
                        } else {
                            // shouldShowRequestPermissionRationale is false on the first request
                            // or after the user declines for good, so this toast points to
                            // settings, but the permission is still requested.
                            Toast.makeText(AddFriendsActivity.this, "没有通讯录权限，请在设置中打开后重试", Toast.LENGTH_SHORT).show();
                            //申请权限
                            ActivityCompat.requestPermissions(AddFriendsActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, TAG_PERMISSION);
                        }
                    } else {
                        //权限已同意
                        Intent intent = new Intent(AddFriendsActivity.this, AddressPersonActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(AddFriendsActivity.this, AddressPersonActivity.class);
                    startActivity(intent);
                }
            }
        });
        //搜索好友列表item的点击监听
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(AddFriendsActivity.this, FriendsInfoActivity.class);
                // The profile screen gets the searched id as "account" and a flag showing it was
                // opened from search.
                intent.putExtra("account", list.get(position).getId());
                intent.putExtra("isSearch", true);
                startActivity(intent);
            }
        });
    }

    /**
     * 发送添加好友的请求
     *
     * @param account 添加的用户标志
     */
    private void sendFiriendMsg(String account) {
        // VERIFY_REQUEST with an empty message means the other user must accept; the SDK call is
        // asynchronous and reports back through the callback.
        NIMClient.getService(FriendService.class).addFriend(new AddFriendData(account, VerifyType.VERIFY_REQUEST, ""))
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        ShowToast("发送好友请求成功");
                        // Set only on success, so a failed request can be tried again by tapping.
                        addFriendId = account;
                    }

                    @Override
                    public void onFailed(int code) {
                        // Failures and exceptions are only printed; the user sees no message.
                        System.out.println("发送好友请求失败----->" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        System.out.println("发送好友请求异常----->" + exception);
                    }
                });
    }

    /**
     * 数据初始化
     */
    private void init() {

        loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");
        list = new ArrayList<>();

        // Search history is stored through DbDao under the name "phone".
        mDbdao = new DbDao(this, "phone");


        adapter = new SearchFriendsListAdapter2(R.layout.activity_search_now_list_item, list);


        mRvAddSearch.setLayoutManager(new LinearLayoutManager(this));
        mRvAddSearch.setAdapter(adapter);

        // The history list starts with whatever mDbdao.queryData returns when the screen opens.
        hisAdapter = new SearchHistoryAdapter(R.layout.delete_history_item, mDbdao.queryData(""));
        mRvAddHistory.setLayoutManager(new LinearLayoutManager(this));
        mRvAddHistory.setAdapter(hisAdapter);
        View view = LayoutInflater.from(this).inflate(R.layout.delete_history_heard, null);
        ImageView ivDelect = view.findViewById(R.id.iv_history_delete);
        ivDelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the stored history, then reloads the adapter from the database so the
                // list matches storage.
                mDbdao.deleteData();
                hisAdapter.updata(mDbdao.queryData(""));
            }
        });
        // The header with the clear button sits above the history rows.
        hisAdapter.setHeaderView(view);

    }


    /**
     * 网络请求返回成功
     *
     * @param data 返回的数据实体类
     */
    @Override
    public void onLoadSuccess(Response<SearchFriendsBean> data) {
        // Only HTTP 200 bodies are read; any other status goes to ErrorBean.ShowError.
        if (data.code() == 200) {
            // With index at 1, each response replaces the old results and does not add to them.
            if (index == 1) {
                list.clear();
            }
            list.addAll(data.body().getData());
            // Set only when the combined list ends up empty; after that the adapter shows it
            // whenever its data is empty.
            if (list.size() == 0) {
                adapter.setEmptyView(empty);
            }
            // The first successful search hides the history and shows the results; nothing here
            // switches them back.
            mRvAddHistory.setVisibility(View.GONE);
            mRvAddSearch.setVisibility(View.VISIBLE);

            adapter.notifyDataSetChanged();
        } else {
            ErrorBean.ShowError(data, this);
        }


    }

    @Override
    public void onLoadFail(String message) {

    }

    /**
     * 搜索请求
     *
     * @param text 搜索内容
     */
    private void search(String text) {
        // Sends the cached token, the query and the current page to the presenter, whose result
        // comes back through onLoadSuccess or onLoadFail.
        getPresenter().getSearchFriendsList(loginBean.getToken(), text, index);
    }


    @Override
    public int getViewLayoutId() {
        return R.layout.activity_add_friends2;
    }


}
