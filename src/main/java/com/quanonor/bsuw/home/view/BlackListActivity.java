/*
 * Shows the NIM SDK's local blacklist as a swipeable list and unblocks a user when their row is
 * swiped away. getBlackList reads the blocked account IDs, looks up their NimUserInfo and binds
 * them to the adapter. setListener paints a red "remove" background during a swipe and, once a
 * swipe completes, sends cancelBlack through the presenter with that row's account ID. The reply
 * reaches onLoadSuccess or onLoadFail, which use the stored position to drop the entry from
 * blackList and, on HTTP 200, from the NIM blacklist. loginBean supplies the bearer token and is
 * updated when the server returns a new one.
 */
package com.quanonor.bsuw.home.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter2.BlackListAdapter;
import com.quanonor.bsuw.home.presenter.FriendsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@CreatePresenter(FriendsPresenter.class)
public class BlackListActivity extends BaseActivity<IBaseView, FriendsPresenter> implements IBaseView<Response> {

    private RecyclerView rvBlack;
    private BlackListAdapter adapter;
    private List<NimUserInfo> datas;
    /**
     * Blocked account IDs, looked up by adapter row index, so the code relies on them being in the
     * same order as datas.
     */
    private List<String> blackList;
    private LoginBean loginBean;
    private TextView Title;
    /**
     * Row index of the last swiped item, read later by the load callbacks to pick the entry to
     * remove.
     */
    private int position;

    @Override
    public void initView() {
        rvBlack = $(R.id.rv_black);
        Title = $(R.id.title);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loginBean= (LoginBean) CacheUtils.getInstance().loadCache("user");
        if (loginBean == null) {// 新版登录只缓存 userToken
            // initToken is called before userToken is read so that the fallback LoginBean gets a
            // usable access token.
            initToken();
            loginBean = new LoginBean();
            loginBean.setToken(userToken.getAccess_token());
        }
        Title.setText("黑名单");
        getBlackList();
        setListener();
    }

    private void getBlackList(){
        blackList = NIMClient.getService(FriendService.class).getBlackList();
        datas = new ArrayList<>();
        // With no blocked users the user-info lookup is skipped and the adapter is bound to an
        // empty list.
        if (blackList.size() != 0) {
            List<NimUserInfo> mList = NIMClient.getService(UserService.class).getUserInfoList(blackList);
            datas.addAll(mList);
        }
        adapter = new BlackListAdapter(R.layout.black_list_item, datas);
        rvBlack.setLayoutManager(new LinearLayoutManager(this));
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(rvBlack);
        // START | END lets a row be swiped away in either horizontal direction.
        itemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
        adapter.enableSwipeItem();
        rvBlack.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    private void setListener(){
        // A single Paint is created here and shared by every onItemSwipeMoving call, instead of
        // allocating one per frame.
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextSize(60);
        p.setColor(Color.WHITE);
        adapter.setOnItemSwipeListener(new OnItemSwipeListener() {
         @Override
         public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {

         }
         @Override
         public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {

         }
         @Override
         public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
             // The swipe only sends the server request; the local NIM blacklist is changed later
             // in onLoadSuccess, and only if the server returned 200.
             showProgreesDialog("正在移除");
             getPresenter().cancelBlack("Bearer "+loginBean.getToken(),blackList.get(viewHolder.getLayoutPosition()));
             position = viewHolder.getLayoutPosition();
         }
         @Override
         public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
             // Fills the whole canvas red, then draws the label at x 0 with its baseline at y 110.
             canvas.drawColor(ContextCompat.getColor(BlackListActivity.this, R.color.red));
             canvas.drawText("移出黑名单", 0,110, p);
         }
     });
 }
    @Override
    public int getViewLayoutId() {
        return R.layout.activity_black_list;
    }
    @Override
    public void onLoadSuccess(Response response) {
        hideProgreesDialog();
        // A refreshed token arrives as "Bearer <token>" in the authorization header
        if(response.headers().get("authorization") != null){
            // "Bearer " is 7 characters long, so substring(7) keeps only the token, e.g. "Bearer
            // abc" becomes "abc"; it is cached under "user" for later requests.
            loginBean.setToken(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("user",loginBean);
        }
        if (response.code()==200){
            // blackList.get(position) is evaluated when the call is made, before the removal at
            // the end of this method; the callback only shows a toast with the result.
            NIMClient.getService(FriendService.class).removeFromBlackList(blackList.get(position)).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    ShowToast("移出成功");
                }
                @Override
                public void onFailed(int code) {
                    ShowToast("移出失败");
                }
                @Override
                public void onException(Throwable exception) {
                    ShowToast("移出失败");
                }
            });
        }else if (response.code()==401){
            TokenOverdue(this);
        }else {
            ErrorBean.ShowError(response,this);
        }
        // Runs whatever the response code, so the swiped row's ID leaves blackList and later row
        // indices line up with the remaining rows.
        blackList.remove(position);

    }

    @Override
    public void onLoadFail(String error) {
        hideProgreesDialog();
        ShowToast("移出失败");
        // A failed request still drops the entry, matching the removal done in onLoadSuccess.
        blackList.remove(position);
    }
}
