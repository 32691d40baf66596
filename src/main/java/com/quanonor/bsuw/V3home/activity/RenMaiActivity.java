/*
 * Loads a short row of recommended contacts and lets the user pick sex, industry and region before
 * opening a search screen. initData loads the cached industry and city maps, builds the horizontal
 * list, requests five people from the randomPerson5 endpoint for the user's industry, and wires
 * item clicks. The OkHttp callback parses the reply on a background thread, then appends the
 * people to list on the UI thread, where the adapter shows them. onChange handles the three
 * pickers and the search button. onActivityResult copies a picked industry name back into the
 * screen.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.RenmaiFriendsAdapter;
import com.quanonor.bsuw.V3model.RenOkhttpPostBean;
import com.quanonor.bsuw.V3util.ProvinceCityUtils;
import com.quanonor.bsuw.V3util.fragmentDialog.MenuDialog;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.util.CacheUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenMaiActivity extends BaseActivity implements IBaseView {
    /*性别*/
    private static final String MALE = "男";
    private static final String FEMALE = "女";
    /*取消*/
    private static final String CANCEL = "取消";
    /*设置请求码*/
    private int REQUEST_CODE_INDUSTRYID = 0x04;
    private int REQUEST_CODE_BACKGROUND = 0x05;

    private MenuDialog menuDialog;
    private RecyclerView rvRecommendFriends;
    private RenmaiFriendsAdapter adapter;
    private TextView tvUserLocation;
    private TextView tvUserSex;
    private TextView tv_tiwwen;
    private TextView tvUserIndustry;
    /**
     * 职业
     */
    private Map<Integer, String> map;
    private Map<Integer, String> cityMap;

    /**
     * This is the adapter's backing list, and clicks index into it. It is reassigned in
     * initListHead before the adapter is built, so the adapter and parseJSONData share that same
     * object.
     */
    private List<RenOkhttpPostBean.DataRen5Bean> list = new ArrayList<>();
    private List<RenOkhttpPostBean.DataRen5Bean> friendList =new ArrayList<>();
    /**
     * The flag starts true and nothing shown here changes it, so parseJSONData takes the clear
     * branch rather than loadMoreComplete.
     */
    private boolean onPullDownToRefresh = true;
    /**
     * The base URL is read from the "bsuw.baseUrl" system property and falls back to the built-in
     * host.
     */
    public static final String REN_URL5 = System.getProperty("bsuw.baseUrl", "http://203.0.113.10:8081/") + "randomPerson5";
    public static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
    /**
     * Static, so the last URL built by OkhttpPost5 is shared by every instance of the activity.
     */
    public static String REN_URL5data = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_renmai;
    }

    @Override
    public void initView() {
        tvUserSex = findViewById(R.id.tv_user_sex);
        tv_tiwwen = findViewById(R.id.tv_tiwen);
        tvUserIndustry = findViewById(R.id.tv_user_industry);
        tvUserLocation = findViewById(R.id.tv_user_location);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // initUser must run before initListHead because initListHead reads map, and setListener
        // must follow initListHead because it needs the adapter that initListHead creates.
        initUser();
        initId();//查找id
        initListHead();
        setListener();//设置监听器

    }
    private void initListHead() {
        rvRecommendFriends = findViewById(R.id.rv_recommend_friends);
        //封装好的 bean 或者 列表
        list = new ArrayList<>();
        adapter = new RenmaiFriendsAdapter(R.layout.recommend_friends_item, list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvRecommendFriends.setLayoutManager(layoutManager);
        rvRecommendFriends.setAdapter(adapter);

        // If the user's industry id is not a key in map, get returns null, and OkhttpPost5 then
        // writes the text "null" into the query string and the JSON body.
        Log.e("TAG", "OkhttpPost5: "+map.get(userInfo.getData().getIndustry() ));
        // The arguments are the count 5, the current user id and the industry name. The industry
        // name travels in the parameter called location and ends up as occupation.
        OkhttpPost5(5, userId.getUser_id(), map.get(userInfo.getData().getIndustry() ));
    }
    private void initUser() {
        map = (Map<Integer, String>) CacheUtils.getInstance().loadCache("industry");
        cityMap = (Map<Integer, String>) CacheUtils.getInstance().loadCache("city");
        initUserInfo();
    }
    public void onChange(View v) {

        switch (v.getId()) {
            // 选择职业
            case R.id.rl_industry:
                Intent intent = new Intent(this, ChoicePositionActivity.class);
                startActivityForResult(intent, REQUEST_CODE_INDUSTRYID);
                break;
            // 选择地区
            case R.id.rl_location:
                // Only the chosen city name changes the screen. It replaces the "选择" placeholder
                // in tvUserLocation, which the search case later tests.
                ProvinceCityUtils.getInstance().getAllCity(RenMaiActivity.this, new ProvinceCityUtils.CityNameInterface() {
                    @Override
                    public void getProvinceID(int provinceId) {

                    }

                    @Override
                    public void getCityID(int cityId) {
                        RequestBody requestBody = new FormBody.Builder()
                                .add("location", cityId + "")
                                .build();
                    }

                    @Override
                    public void getCityName(String cityName) {
                        tvUserLocation.setText(cityName);
                    }
                });



                break;
            //性别
            case R.id.rl_sex:

                List<String> namelist = new ArrayList<>();
                namelist.add(MALE);
                namelist.add(FEMALE);
                namelist.add(CANCEL);
                // The dialog is built once and then reused, so its listener and item list are
                // fixed on the first tap.
                if (menuDialog == null) {
                    menuDialog = new MenuDialog(namelist, "选择性别", new MenuDialog.MenuDialogOnButtonClickListener() {
                        @Override
                        public void onButtonClick(String text) {
                            menuDialog.dismiss();
                            // The dialog is dismissed before the choice is checked, so picking 取消
                            // closes it without changing the label.
                            if (text.equals(CANCEL)) return;
                            if (text.equals(MALE)) {
                                RequestBody requestBody = new FormBody.Builder()
                                        .add("sex", "man")
                                        .build();

                                tvUserSex.setText(MALE);
                            } else {
                                RequestBody requestBody = new FormBody.Builder()
                                        .add("sex", "woman")
                                        .build();
                                tvUserSex.setText(FEMALE);
                            }

                        }
                    });
                }
                menuDialog.show(getSupportFragmentManager(), "sex");
                break;
            case R.id.tv_tiwen:
                // Search needs both industry and location to differ from the "选择" placeholder. Sex
                // is passed as it is, even if it was never picked.
                if (!tvUserIndustry.getText().equals("选择") && !tvUserLocation.getText().equals("选择")) {
                    Intent intent2 = new Intent(RenMaiActivity.this, RenMaiSoSuoActivity.class);
                    intent2.putExtra("sex", tvUserSex.getText());
                    intent2.putExtra("industry", tvUserIndustry.getText());
                    intent2.putExtra("location", tvUserLocation.getText());
                    startActivityForResult(intent2, REQUEST_CODE_INDUSTRYID);
                }else {
                    Toast.makeText(RenMaiActivity.this, "请选择具体地区或职业", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * Sends i, id and the occupation both as a JSON body, with one DataRen5Bean wrapped in the
     * bean's data list, and as URL query parameters. For i=5, id=12 and location "教师" the URL
     * becomes REN_URL5 + "?i=5&id=12&occupation=教师". A new OkHttpClient is created on every call.
     */
    public void OkhttpPost5(int i,int id,String location) {

        // 创建Gson对象 数据放入bean实体
        Gson gson = new Gson();
        RenOkhttpPostBean renOkhttpPostBean = new RenOkhttpPostBean();
        RenOkhttpPostBean.DataRen5Bean dataRen5Bean = new RenOkhttpPostBean.DataRen5Bean();//对应json数组的每个item
        dataRen5Bean.setI(i);
        dataRen5Bean.setId(id);
        dataRen5Bean.setOccupation(location);

        List<RenOkhttpPostBean.DataRen5Bean> dataRen5Bean2 = new ArrayList<>();//对应datalistbean
        dataRen5Bean2.add(dataRen5Bean);
        renOkhttpPostBean.setRen5Beandata(dataRen5Bean2);//一次添加到data
        String answerString = gson.toJson(renOkhttpPostBean);

        // 创建请求的参数body
        RequestBody body = RequestBody.create(JSON, answerString);

        // 创建http请求client
        OkHttpClient client = new OkHttpClient();

        REN_URL5data = REN_URL5+"?i="+i+"&id="+id+"&occupation="+location;
        // 创建http请求Request
        final Request request = new Request.Builder()
                .url(REN_URL5data)
                .post(body)
                .build();

        Call mcall = client.newCall(request);
        // 发起请求
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read into res once, before the status check. Any status other than
                // 200 is only logged, and nothing in the list changes.
                String res = response.body().string();
                Log.e("TAG", "OkhttpPost onResponse: "+res);
                if (response.code() == 200) {
                    if (response.body() != null) {

                        // onResponse runs on OkHttp's worker thread, so parsing happens off the UI
                        // thread. Only the list update is posted back in parseJSONData.
                        parseJSONData(res);// 解析json数据
                        return;
                    }

                }
            }
        });
    }
    /**
     * The reply holds one key per field, and each key's value is an array whose first element is
     * the array of per-person values. For {"name":[["A","B"]],...} two people are built. These
     * parallel arrays are read at the same index, and name sets the count.
     */
    public void parseJSONData(String data) {
        try {
            JSONObject object = new JSONObject(data);
            JSONArray Array1 = object.getJSONArray("name").getJSONArray(0);
            JSONArray Array1_gender = object.getJSONArray("gender").getJSONArray(0);
            JSONArray Array2 = object.getJSONArray("url").getJSONArray(0);
            JSONArray Array3 = object.getJSONArray("region").getJSONArray(0);
            JSONArray Array4 = object.getJSONArray("token").getJSONArray(0);
            JSONArray Array5 = object.getJSONArray("occupation").getJSONArray(0);
            JSONArray Array6 = object.getJSONArray("attention").getJSONArray(0);
            JSONArray Array7 = object.getJSONArray("attentiona").getJSONArray(0);
            JSONArray Array8 = object.getJSONArray("HourlyWages").getJSONArray(0);
            JSONArray Array9 = object.getJSONArray("Daily").getJSONArray(0);
            JSONArray Array10 = object.getJSONArray("monthlySalary").getJSONArray(0);
            JSONArray Array11 = object.getJSONArray("transactions").getJSONArray(0);
            // If any key is missing, or a field array is shorter than name, a JSONException is
            // thrown. It is caught below, and nothing is added to the list.
            JSONArray Array12 = object.getJSONArray("transactionsListr").getJSONArray(0);


            final List<RenOkhttpPostBean.DataRen5Bean> parsed = new ArrayList<>();
            for (int i = 0; i < Array1.length(); i++) {
                String name = Array1.getString(i);
                String gender = Array1_gender.getString(i);
                String url = Array2.getString(i);
                // Each person's region is itself an array, and only its first entry is kept.
                String Array3_2= Array3.getJSONArray(i).getString(0);
                String region = Array3_2;
                String token = Array4.getString(i);
                String occupation = Array5.getString(i);
                String attention = Array6.getString(i);
                String attentiona = Array7.getString(i);
                String HourlyWages = Array8.getString(i);
                String Daily = Array9.getString(i);
                String monthlySalary = Array10.getString(i);
                String transactions = Array11.getString(i);
                String transactionsListr = Array12.getString(i);

                RenOkhttpPostBean.DataRen5Bean dataRen5Bean = new RenOkhttpPostBean.DataRen5Bean();
                //对应json数组的每个item
                dataRen5Bean.setName(name);
                dataRen5Bean.setGender(gender);
                dataRen5Bean.setUrl(url);
                dataRen5Bean.setRegion(region);
                dataRen5Bean.setToken(token);
                dataRen5Bean.setOccupation(occupation);
                dataRen5Bean.setAttention(attention);
                dataRen5Bean.setAttentiona(attentiona);
                dataRen5Bean.setHourlyWages(HourlyWages);
                dataRen5Bean.setDaily(Daily);
                dataRen5Bean.setMonthlySalary(monthlySalary);
                dataRen5Bean.setTransactions(transactions);
                dataRen5Bean.setTransactionsListr(transactionsListr);
                // People are collected into parsed first, so a failure partway through leaves the
                // shown list untouched.
                parsed.add(dataRen5Bean);
            }

            if (onPullDownToRefresh) {
                friendList.clear();
            } else {
                adapter.loadMoreComplete();
            }
            // The list is mutated and the adapter notified on the UI thread. Because the entries
            // are appended, a repeated response would show people after those already listed.
            runOnUiThread(() -> {
                list.addAll(parsed);
                adapter.notifyDataSetChanged();
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes directly into list because the adapter was built on that same
                // list object.
                ZiLiaoActivity.actionStart(RenMaiActivity.this, list, position);
            }
        });

    }
    @Override
    public void onLoadSuccess(Object object) {

    }

    @Override
    public void onLoadFail(String errorMsg) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result that carries data updates the label. The industry name extra replaces
        // the text, and industryId is read with a default of 0.
        if (requestCode == REQUEST_CODE_INDUSTRYID && resultCode == RESULT_OK && data != null) {
            int id = data.getIntExtra("industryId", 0);
            String name = data.getStringExtra("industryName");
            tvUserIndustry.setText(name);
        }
    }

}
