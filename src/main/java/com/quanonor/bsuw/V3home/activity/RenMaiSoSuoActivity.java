/*
 * Shows the search results for the sex, industry and location chosen on the previous screen.
 * initView reads those three intent extras and shows them as the search condition. initListHead
 * then posts them, with a count of 10, to the randomPerson10 endpoint. The reply is parsed with
 * Gson on the UI thread into parallel arrays, which are turned into DataRen5Bean rows and handed
 * to the vertical list. Tapping a row opens ZiLiaoActivity on the same list.
 */
package com.quanonor.bsuw.V3home.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.RenmaiFriendsAdapter;
import com.quanonor.bsuw.V3model.RenOkhttpPostBean;
import com.quanonor.bsuw.V3util.fragmentDialog.MenuDialog;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.bean.RenMaiSuoBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RenMaiSoSuoActivity extends BaseActivity implements IBaseView {
    /*设置请求码*/
    private int REQUEST_CODE_INDUSTRYID = 0x04;
    private int REQUEST_CODE_BACKGROUND = 0x05;
    /**
     * These fields are set from the intent in initView and are later sent by initListHead, so
     * initView's reads must have happened first.
     */
    private String sex;
    private String industry;
    private String location;
    private MenuDialog menuDialog;
    private RecyclerView rvRecommendFriends;
    private RenmaiFriendsAdapter adapter;
    private TextView tvUserLocation;
    private TextView tvUserSex;
    private TextView tvUserIndustry;
    /**
     * 职业
     */
    private Map<Integer, String> map;
    private Map<Integer, String> cityMap;

    private List<RenOkhttpPostBean.DataRen5Bean> list = new ArrayList<>();
    private List<RenOkhttpPostBean.DataRen5Bean> friendList =new ArrayList<>();
    private boolean onPullDownToRefresh = true;
    /**
     * Built like REN_URL5 in RenMaiActivity, from the "bsuw.baseUrl" property or its default host,
     * but against the randomPerson10 path.
     */
    public static final String REN_URL10 = System.getProperty("bsuw.baseUrl", "http://203.0.113.10:8081/") + "randomPerson10";
    public static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
    /**
     * Static, so the last URL built by OkhttpPost10 is shared across instances.
     */
    public static String REN_URL10data = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_ren_mai_so_suo;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("人脉 AI搜索结果");
        // Each extra is a CharSequence from a TextView put by RenMaiActivity. A missing extra
        // leaves the field null, which then shows as "null" in the condition text and the request.
        sex = getIntent().getStringExtra("sex");
        industry = getIntent().getStringExtra("industry");
        location = getIntent().getStringExtra("location");

        ((TextView)findViewById(R.id.tv_Ren_Ai)).setText("AI搜索条件： " + sex + "->" + industry + "->" + location);
        Log.e("TAG", "sex:+++ "+sex);
        Log.e("TAG", "industry:+++ "+industry);
        Log.e("TAG", "location:+++ "+location);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initListHead();
        setListener();//设置监听器

    }
    private void initListHead() {
        rvRecommendFriends = findViewById(R.id.rv_recent_attention);
        //封装好的 bean 或者 列表
        list = new ArrayList<>();
        adapter = new RenmaiFriendsAdapter(R.layout.friend_list_item, list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvRecommendFriends.setLayoutManager(layoutManager);
        rvRecommendFriends.setAdapter(adapter);
        // The fields are passed as sex, location, industry, and OkhttpPost10 maps them to gender,
        // region and occupation.
        OkhttpPost10(10, sex, location,industry );
    }
    /**
     * Sends one DataRen5Bean, holding i, gender, region and occupation, as a JSON body and repeats
     * the same values in the query string. For i=10, "男", "上海" and "教师" the URL is REN_URL10 +
     * "?i=10&gender=男&region=上海&occupation=教师".
     */
    public void OkhttpPost10(int i, String sex, String location,String industry) {

        // 创建Gson对象 数据放入bean实体
        Gson gson = new Gson();
        RenOkhttpPostBean renOkhttpPostBean = new RenOkhttpPostBean();
        RenOkhttpPostBean.DataRen5Bean dataRen5Bean = new RenOkhttpPostBean.DataRen5Bean();//对应json数组的每个item
        dataRen5Bean.setI(i);
        dataRen5Bean.setGender(sex);
        dataRen5Bean.setRegion(location);
        dataRen5Bean.setOccupation(industry);

        List<RenOkhttpPostBean.DataRen5Bean> dataRen5Bean2 = new ArrayList<>();//对应datalistbean
        dataRen5Bean2.add(dataRen5Bean);
        renOkhttpPostBean.setRen5Beandata(dataRen5Bean2);//一次添加到data
        String answerString = gson.toJson(renOkhttpPostBean);

        // 创建请求的参数body
        RequestBody body = RequestBody.create(JSON, answerString);

        // 创建http请求client
        OkHttpClient client = new OkHttpClient();

        REN_URL10data = REN_URL10+"?i="+i+"&gender="+sex+"&region="+location+"&occupation="+industry;
        // 创建http请求Request
        final Request request = new Request.Builder()
                .url(REN_URL10data)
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

                // The body is read once before the status is checked, and a non-200 reply is only
                // logged.
                String res = response.body().string();
                Log.e("TAG", "OkhttpPost onResponse: "+res);
                if (response.code() == 200) {
                    if (response.body() != null) {
                        // Unlike RenMaiActivity, parsing itself is posted to the UI thread, so the
                        // adapter can be updated directly inside parseJSONData.
                        runOnUiThread(() ->{
                            parseJSONData(res);// 解析json数据
                        } );
                        return;
                    }

                }
            }
        });
    }
    /**
     * RenMaiSuoBean exposes one array per field. The same index across all of them describes one
     * person.
     */
    public void parseJSONData(String data) {
        Gson gson = new Gson();
        RenMaiSuoBean renMaiData = gson.fromJson(data, RenMaiSuoBean.class);


            // The count comes from attention. Every other array must have at least that many
            // entries, or indexing throws.
            for (int i = 0; i < renMaiData.attention.length; i++) {

                RenOkhttpPostBean.DataRen5Bean dataRen5Bean = new RenOkhttpPostBean.DataRen5Bean();
                //对应json数组的每个item
                dataRen5Bean.setName(renMaiData.name[i]);
                dataRen5Bean.setGender(renMaiData.gender[i]);
                dataRen5Bean.setUrl(renMaiData.url[i]);
                dataRen5Bean.setRegion(renMaiData.region[i]);
                dataRen5Bean.setToken(renMaiData.token[i]);
                dataRen5Bean.setOccupation(renMaiData.occupation[i]);
                dataRen5Bean.setAttention(renMaiData.attention[i]);
                dataRen5Bean.setAttentiona(renMaiData.attentiona[i]);
                dataRen5Bean.setHourlyWages(renMaiData.HourlyWages[i]);
                dataRen5Bean.setDaily(renMaiData.Daily[i]);
                dataRen5Bean.setMonthlySalary(renMaiData.monthlySalary[i]);
                dataRen5Bean.setTransactions(renMaiData.transactions[i]);
                dataRen5Bean.setTransactionsListr(renMaiData.transactionsListr[i]);
                // Rows are appended to list rather than replacing it, so any earlier rows stay in
                // front.
                list.add(dataRen5Bean);
            }

            // setNewData receives the same list the adapter was built with, and setListener's
            // click handler indexes into that list.
            adapter.setNewData(list);
    }

    private void setListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ZiLiaoActivity.actionStart(RenMaiSoSuoActivity.this, list, position);
            }
        });

    }

    @Override
    public void onLoadSuccess(Object object) {

    }

    @Override
    public void onLoadFail(String errorMsg) {

    }
}
