package com.quanonor.bsuw.home.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter.AddressPersonListAdapter;
import com.quanonor.bsuw.home.im.activity.FriendsInfoActivity;
import com.quanonor.bsuw.home.im.adapter.AddressPinyinComparator;
import com.quanonor.bsuw.home.im.view.SideBar;
import com.quanonor.bsuw.home.model.AddressListResultsBean;
import com.quanonor.bsuw.home.presenter.UserPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

@CreatePresenter(UserPresenter.class)
public class AddressPersonActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {
    private ListView mAddressPersonList;
    private SideBar sideBar;
    List<AddressListResultsBean.DataBean> mPatchList = new ArrayList<>();
    private EditText mEdSearch;
    private List<AddressListResultsBean.DataBean> dataBeans;
    private LoginBean loginBean;
    private TextView mTitle;
    private AddressPersonListAdapter addressPersonListAdapter;
    private AddressPinyinComparator pinyinComparator;
    private List<AddressListResultsBean.DataBean> showDatas;
    private Cursor cursor;
    private List<String> list;
    private List<String> times;
    private AddressListResultsBean addressListResultsBean;
    private List<String> sideBarList = new ArrayList<>();

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .init();
        mAddressPersonList = $(R.id.address_person_list);
        sideBar = $(R.id.address_person_side);
        mTitle = $(R.id.title);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mTitle.setText("通讯录好友");
        View view = LayoutInflater.from(this).inflate(R.layout.address_select_list_head_item, null);
        mEdSearch = view.findViewById(R.id.ed_search);
        mAddressPersonList.addHeaderView(view);
        loginBean= (LoginBean) CacheUtils.getInstance().loadCache("user");
        list = new ArrayList<>();
        times=new ArrayList<>();
        queryContactPhoneNumber();
        sendNumber();
        pinyinComparator = new AddressPinyinComparator();
        dataBeans = new ArrayList<>();
        showDatas = new ArrayList<>();
        addressPersonListAdapter = new AddressPersonListAdapter(dataBeans);
        mAddressPersonList.setAdapter(addressPersonListAdapter);
        setListener();
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_address_person;
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.code() == 200) {
            if (response.body() instanceof AddressListResultsBean) {
                addressListResultsBean = (AddressListResultsBean) response.body();
                dataBeans.addAll(newfilledData(addressListResultsBean.getData()));
                Collections.sort(dataBeans, pinyinComparator);
                List<String> data=getSingle(sideBarList);
                Collections.sort(data, Collator.getInstance(Locale.CHINA));
                sideBar.setData(data);
                addressPersonListAdapter.notifyDataSetChanged();
            }
        } else {
            hideProgreesDialog();
            ErrorBean.ShowError(response,this);
        }
    }

    private void setListener() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = addressPersonListAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mAddressPersonList.setSelection(position+1);
                }
            }
        });

        addressPersonListAdapter.setAddressListener(new AddressPersonListAdapter.AddressListener() {
            @Override
            public void onItemClickListener(int position) {
                sendFiriendMsg(dataBeans.get(position).getId());

            }
        });

        mAddressPersonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i < 1) {
                    return;
                }
                Intent intent=new Intent(AddressPersonActivity.this,FriendsInfoActivity.class);
                intent.putExtra("account",dataBeans.get(i-1).getId());
                startActivity(intent);
            }
        });


        mEdSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void sendFiriendMsg(String account) {
        NIMClient.getService(FriendService.class).addFriend(new AddFriendData(account, VerifyType.VERIFY_REQUEST, ""))
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        ShowToast("发送好友请求成功");
                        System.out.println("发送好友请求成功");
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

    @Override
    public void onLoadFail(String tag) {

    }

    private void filterData(String filterStr) {
        List<String> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            dataBeans.addAll(mPatchList);
            mPatchList.clear();
            filterDateList.addAll(sideBarList);
        } else {
            if (mPatchList.size() > 0) {
                dataBeans.addAll(mPatchList);
                mPatchList.clear();
            }
            for (int i = 0; i < dataBeans.size(); i++) {
                if (dataBeans.get(i).getName().toUpperCase().indexOf(filterStr.toUpperCase()) == -1 &&!Pinyin.toPinyin(dataBeans.get(i).getName(), "").startsWith(filterStr.toUpperCase())
                ) {
                    mPatchList.add(dataBeans.get(i));
                    dataBeans.remove(i);
                    i--;
                }else {
                    filterDateList.add(dataBeans.get(i).getInitial());
                }
            }

        }

        if (filterDateList.size() <= 0) {
            sideBar.setVisibility(View.GONE);
        }else {
            List<String> data=getSingle(filterDateList);
            Collections.sort(data, Collator.getInstance(Locale.CHINA));
            sideBar.setData(data);
            if (sideBar.getVisibility()==View.GONE){
                sideBar.setVisibility(View.VISIBLE);
            }
        }
        Collections.sort(dataBeans, new AddressPinyinComparator());
        addressPersonListAdapter.notifyDataSetChanged();

    }


    private List<AddressListResultsBean.DataBean> newfilledData(List<AddressListResultsBean.DataBean> date) {
        showDatas.clear();
        for (int i = 0; i < date.size(); i++) {
            List<String> newlist=new ArrayList<>();
            boolean isok=false;
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(PhoneLookup.CONTENT_FILTER_URI.buildUpon().appendPath(date.get(i).getMobile()).build(),new String[] { Phone._ID, Phone.DISPLAY_NAME },null,null,null);
                while (cursor != null && cursor.moveToNext())
                {
                    String dataName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                    //Check for duplicates
                    for(int j=0;j<newlist.size();j++){
                        if (newlist.get(j).equals(dataName)){
                            isok=true;
                            break;
                        }
                    }
                    if (!isok){
                        String name = Pinyin.toPinyin(dataName, "").substring(0, 1);
                        if (name.matches("[A-Z]")) {
                            sideBarList.add(name.toUpperCase());
                            date.get(i).setInitial(name.toUpperCase());
                        }else {
                            sideBarList.add("#");
                            date.get(i).setInitial("#");
                        }
                        AddressListResultsBean.DataBean dataBean = new AddressListResultsBean.DataBean();
                        dataBean.setAvatar(date.get(i).getAvatar());
                        dataBean.setId(date.get(i).getId());
                        dataBean.setLevel(date.get(i).getLevel());
                        dataBean.setIs_friend(date.get(i).isIs_friend());
                        dataBean.setMobile(date.get(i).getMobile());
                        dataBean.setUsername(date.get(i).getUsername());
                        dataBean.setName(dataName);
                        dataBean.setInitial(date.get(i).getInitial());
                        showDatas.add(dataBean);
                        newlist.add(dataName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        return showDatas;
    }

    private List<AddressListResultsBean.DataBean> filledData(List<AddressListResultsBean.DataBean> date) {
        for (int i = 0; i < date.size(); i++) {

            date.get(i).setName(getDisplayNameByNumber(this, date.get(i).getMobile()));
            String name = Pinyin.toPinyin(date.get(i).getName(), "").substring(0, 1);
            if (name.matches("[A-Z]")) {
                sideBarList.add(name.toUpperCase());
                date.get(i).setInitial(name.toUpperCase());
            }else {
                sideBarList.add("#");
                date.get(i).setInitial("#");
            }

        }
        return date;
    }

    /**
     * 去除集合中的重复字段
     */
    private List getSingle(List list) {
        List tempList = new ArrayList();
        for (Object obj : list) {
            if (!tempList.contains(obj)) {
                tempList.add(obj);
            }
        }
        return tempList;
    }


    private void queryContactPhoneNumber() {
        String[] cols = { Phone.NUMBER, Phone.DISPLAY_NAME };
        cursor = getContentResolver().query(Phone.CONTENT_URI,
                cols, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();

            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                int PhoneIndex = cursor.getColumnIndex("data1");
                String phoneString = cursor.getString(PhoneIndex);

                list.add(phoneString);

            }

            cursor.close();
        }
    }

    //根据电话号码反向查找联系人姓名
    public static String getDisplayNameByNumber(Context ctx, String number)
    {
        Cursor cursor = null;
        String result = null;
        try
        {
            cursor = ctx.getContentResolver().query(PhoneLookup.CONTENT_FILTER_URI.buildUpon().appendPath(number)
                            .build(), new String[] { Phone._ID, Phone.DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                result = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return result;

    }

    public void sendNumber(){
        String data=list.toString().substring(1,list.toString().length()-1)
                .replace(" ","");
        if (list.size()<=100){
            getPresenter().getAddress(loginBean.getToken(),data);
        }else{
            for (int i=0;i<list.size()/100;i++){
                for (int j=i*100;j<i*100+100;j++){
                    times.add(list.get(j));
                }
                data=times.toString().substring(1,times.toString().length()-1)
                        .replace(" ","");
                getPresenter().getAddress(loginBean.getToken(),data);
                times.clear();
            }
            if (list.size()%100!=0){
                for (int i=0;i<list.size()%100;i++){
                    times.add(list.get(i+list.size()/100*100));
                }
                data=times.toString().substring(1,times.toString().length()-1)
                        .replace(" ","");
                getPresenter().getAddress(loginBean.getToken(),data);
                times.clear();
            }
        }
    }
}
