package com.quanonor.bsuw.V3home.activity;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.promeg.pinyinhelper.Pinyin;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.AddressBookAdapter;
import com.quanonor.bsuw.V3home.adapter.AddressBookPinyinComparator;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.AddressBookBean;
import com.quanonor.bsuw.V3util.slideBar.SlideBar;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

/**
 * 手机通讯录-> 联系人
 */
@CreatePresenter(UserPresenter.class)
public class AddressBookActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {

    private EditText etSearch;
    private RecyclerView rvAddress;
    private SlideBar slideBar;
    private TextView tvChoiceInitial;
    private TextView tvCancel;
    private List<String> list;
    private List<String> times;
    private List<AddressBookBean.DataBean> dataBeans;
    private List<AddressBookBean.DataBean> showDatas;
    private AddressBookAdapter adapter;
    private AddressBookPinyinComparator pinyinComparator;
    private AddressBookBean addressBookBean;
    private List<String> sideBarList=new ArrayList<>();

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        tvCancel = findViewById(R.id.tv_cancel);
        rvAddress = findViewById(R.id.rv_address);
        slideBar = findViewById(R.id.slideBar);
        tvChoiceInitial = findViewById(R.id.tv_choice_initial);
        etSearch = findViewById(R.id.et_search);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // initToken runs before sendNumber because every batch sends userToken in the header as
        // "token_type access_token".
        initToken();
        list = new ArrayList<>();
        times = new ArrayList<>();
        // Contacts must be read into list before sendNumber batches them, so these two calls keep
        // this order.
        queryContactPhoneNumber();
        sendNumber();
        //字母排序
        pinyinComparator = new AddressBookPinyinComparator();
        //适配器
        dataBeans = new ArrayList<>();
        showDatas=new ArrayList<>();
        adapter = new AddressBookAdapter(R.layout.address_book_list_item, dataBeans);
        rvAddress.setLayoutManager(new LinearLayoutManager(this));
        rvAddress.setAdapter(adapter);
        slideBar.setTextDialog(tvChoiceInitial);
        slideBar.setSpecialEffect(SlideBar.SpecialEffect.RECTABGLE);
        setListener();
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_address_book;
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.code()==200){
            if (response.body() instanceof AddressBookBean){
                addressBookBean= (AddressBookBean) response.body();
                // Each batch sent by sendNumber gets its own response, so results are appended and
                // re-sorted once per batch. showDatas is cleared on the next call, but addAll
                // copies its entries, so earlier batches stay in dataBeans.
                dataBeans.addAll(newfilledData(addressBookBean.getData()));
                Collections.sort(dataBeans, pinyinComparator);
                adapter.notifyDataSetChanged();
            }
        }else {
            hideProgreesDialog();
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String error) {
        Log.d("","");
    }

    @SuppressLint({"ResourceType", "Range"})
    private void queryContactPhoneNumber() {
        // 1、准备好uri
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // 2、准备好要查询的字段
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(uri,
                projection,
                null,
                null,
                null
        );
        // A null cursor leaves list empty. Every phone row is read, so a contact with several
        // numbers adds each of them.
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                list.add(number);
            }
            cursor.close();
        }
    }

    public void sendNumber(){
        // list.toString() gives "[a, b]". The regex strips the brackets, spaces, '+', '-' and
        // other symbols but keeps ',', so two numbers are sent as "13800000000,13900000000".
        String tells = list.toString().replaceAll("[^0-9a-zA-Z\\u4e00-\\u9fa5.，,。？“”]+", "");
        //发送通讯录数据--分批处理
        if (list.size() <= 100) {
            getPresenter().getAddressBook(userToken.getToken_type() + " " + userToken.getAccess_token(), tells);
        } else {
            for (int i = 0; i < list.size() / 100; i++) {
                for (int j = i * 100; j < i * 100 + 100; j++) {
                    times.add(list.get(j));
                }
                String datas = times.toString().replaceAll("[^0-9a-zA-Z\\u4e00-\\u9fa5.，,。？“”]+", "");
                getPresenter().getAddressBook(userToken.getToken_type() + " " + userToken.getAccess_token(), datas);
                // times is shared between batches and must be cleared, or the next batch would
                // resend these numbers.
                times.clear();
            }
            // Only numbers past the last full hundred are left here, starting at
            // list.size()/100*100.
            if (list.size()%100!=0){
                for (int i = 0; i <list.size()%100 ; i++) {
                    times.add(list.get(list.size()/100*100+i));
                }
                String datas = times.toString().replaceAll("[^0-9a-zA-Z\\u4e00-\\u9fa5.，,。？“”]+", "");
                getPresenter().getAddressBook(userToken.getToken_type() + " " + userToken.getAccess_token(), datas);
                times.clear();
            }
        }
    }

    private void setListener() {
        slideBar.addSlideListening(new SlideBar.SlideListening() {
            @Override
            public void slideChange(String selection) {
                //首字母的位置来判断定位
                int position = adapter.getPositionForSection(selection.charAt(0));
                if (position!=-1){
                    rvAddress.smoothScrollToPosition(position);
                }
            }
        });
        //发送好友请求
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The friend service takes the account as a string, so the numeric id is
                // converted.
                sendFiriendMsg(dataBeans.get(position).getId() + "");
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FriendInfoActivity.actionStart(AddressBookActivity.this, dataBeans.get(position).getId(), false,false);
            }
        });
        //搜索框
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                filterData(charSequence.toString());
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //取消
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void sendFiriendMsg(String id) {
        AddFriendData friendData = new AddFriendData(
                id,
                VerifyType.VERIFY_REQUEST,//发送好友请求
                "");//好友请求附言
        NIMClient.getService(FriendService.class).addFriend(friendData).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                ShowToast("发送好友请求成功");
            }

            @Override
            public void onFailed(int code) {
                System.out.println("发送好友请求失败----->" + code);
            }

            @Override
            public void onException(Throwable exception) {
                System.out.println("发送好友请求异常----->" + exception);
            }
        });
    }

    //显示通讯里里的列表
    private List<AddressBookBean.DataBean> newfilledData(List<AddressBookBean.DataBean> data) {
        showDatas.clear();
        for (int i = 0; i < data.size(); i++){
            Cursor cursor = null;
            List<String> tells=new ArrayList<>();
            try {
                cursor = getContentResolver().query(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI.buildUpon().appendPath(data .get(i).getMobile()+"").build(),
                        new String[] {
                                ContactsContract.PhoneLookup._ID,
                                ContactsContract.Data.DISPLAY_NAME
                        }, null,
                        null,
                        null
                );
                // 一旦出现重名，后续的名字都不再添加
                boolean ishaving = false;
                while (cursor != null && cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    //去除重名的好友
                    for (int j = 0; j < tells.size(); j++) {
                        if (tells.get(j).equals(name)) {
                            ishaving = true;
                            break;
                        }
                    }
                    if (!ishaving) {
                        // An empty display name throws here. The catch then skips the rest of that
                        // record's rows, and the finally still closes the cursor.
                        String first =  Pinyin.toPinyin(name,"").substring(0, 1);
                        // Names whose pinyin does not start with a Latin capital are grouped under
                        // "#".
                        if (first.matches("[A-Z]")){
                            sideBarList.add(first.toUpperCase());
                            data.get(i).setInitial(first.toUpperCase());
                        }else {
                            sideBarList.add("#");
                            data.get(i).setInitial("#");
                        }
                        AddressBookBean.DataBean dataBean=new AddressBookBean.DataBean();
                        AddressBookBean.DataBean.UserInfoBean userInfoBean=new AddressBookBean.DataBean.UserInfoBean();
                        userInfoBean.setAvatar(data.get(i).getUser_info().getAvatar());
                        userInfoBean.setUsername(data.get(i).getUser_info().getUsername());
                        dataBean.setUser_info(userInfoBean);
                        dataBean.setId(data.get(i).getId());
                        dataBean.setIs_friend(data.get(i).isIs_friend());
                        dataBean.setMobile(data.get(i).getMobile());
                        dataBean.setName(name);
                        dataBean.setInitial(data.get(i).getInitial());
                        showDatas.add(dataBean);
                        tells.add(name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return showDatas;
    }

    //输入筛选功能
    List<AddressBookBean.DataBean> mPatchList = new ArrayList<>();
    /**
     * Filters dataBeans in place. Hidden items are parked in mPatchList and put back before each
     * new filter, so every keystroke filters the full list and not the previous result.
     */
    private void filterData(String filterStr) {
        List<String> sideBarLists = new ArrayList<>();
        //如果为空，恢复完整列表
        if (TextUtils.isEmpty(filterStr)) {
            dataBeans.addAll(mPatchList);
            mPatchList.clear();
            //显示SideBar
            sideBarLists.addAll(sideBarList);
        } else {
            if (mPatchList.size() > 0) {
                //列表筛回完整列表
                dataBeans.addAll(mPatchList);
                mPatchList.clear();
            }
            for (int i = 0; i < dataBeans.size(); i++) {
                //筛选不匹配的部分
                String name = dataBeans.get(i).getName();
                // An item is kept if the input appears anywhere in the name, ignoring case, or if
                // the name's pinyin (no separator) starts with the upper-cased input.
                if (name.toUpperCase().indexOf(filterStr.toUpperCase()) == -1 &&
                        !Pinyin.toPinyin(name,"").startsWith(filterStr.toUpperCase())) {
                    //不匹配的放在集合
                    mPatchList.add(dataBeans.get(i));
                    //移除不匹配的部分
                    dataBeans.remove(i);
                    // Removing shifts later items down by one, so the index is stepped back to
                    // check the item that moved into this slot.
                    i--;
                }else {//匹配状态下，获取现在的侧边栏数量
                    sideBarLists.add(dataBeans.get(i).getInitial());
                }
            }
        }
        // The side bar is hidden when no entry matches.
        if (sideBarLists.size() <= 0) {
            //隐藏侧边栏
            slideBar.setVisibility(View.GONE);
        } else {
            if (slideBar.getVisibility() == View.GONE) {
                slideBar.setVisibility(View.VISIBLE);
            }
        }
        //对列表重新排序
        Collections.sort(dataBeans, new AddressBookPinyinComparator());
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the first occurrence of each element in its original order. Each contains() call scans
     * tempList, so the cost grows with the square of the size.
     */
    private List getSingle(List list){
        List tempList = new ArrayList();
        for (Object str:list) {
            if (!tempList.contains(str)){
                tempList.add(str);
            }
        }
        return tempList;
    }

}
