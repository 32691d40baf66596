/*
 * Shows a profile screen for one DataRen5Bean picked from a list carried in the launching Intent.
 * actionStart builds that Intent. initData takes the entry at the passed position, fills the
 * header fields, token badges and wage text in initListHead, shows the add row and wires the click
 * handlers. It needs the views already bound by initView. The chosen bean is kept in dataRen5Bean,
 * and every click listener reads it again, so it has to be set before setListener runs. Taps open
 * a token detail screen or a full-size avatar, or show a toast about the token limit for adding a
 * friend.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.RenOkhttpPostBean.DataRen5Bean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.view.ShowBigImageActivity;
import com.quanonor.bsuw.util.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

public class ZiLiaoActivity extends BaseActivity implements IBaseView {
    /**
     * The base URL comes from the JVM system property bsuw.baseUrl when it is set, otherwise from
     * the built-in default, and randomPerson10 is appended directly. Any base given through the
     * property must therefore end with a slash for the path to join correctly.
     */
    public static final String REN_URL10 = System.getProperty("bsuw.baseUrl", "http://203.0.113.10:8081/") + "randomPerson10";
    /**
     * JSON content type with UTF-8 charset, parsed once and shared by all instances.
     */
    public static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
    public static String REN_URL10data="";
    private LinearLayout llAdd;
    private TextView tvAdd, tvInfoName, tvInfoIndustry, tvInfoDesc, tv_leiji, tv_xih, tv_xingzi, tv_fengsi, tvInfoToken, tvToken, tvTokenDetail, tvInfoLocation;
    private Button btnPass, btnNoPass, btnTemporary, btnChat;
    private ImageView civIcon, ivToken, ivInfoToken, ivInfoSex, ivAdd;
    private RelativeLayout rlDynamic, rlBtn;
    private boolean isSearch, isFriend, isVerify, isTemporary;
    private String location, industry, sex;
    private Map<Integer, String> map;
    private Map<Integer, String> cityMap;

    private List<DataRen5Bean> list = new ArrayList<>();
    /**
     * The profile on display. It is assigned only in initData and is then read by initListHead and
     * by all three click listeners.
     */
    private DataRen5Bean dataRen5Bean;

    private String TAG="你干嘛";

    /**
     * Puts a single bean under the extra key list and passes no position extra.
     */
    public static void actionStart(Context context, DataRen5Bean dataRen5Bean) {
        Intent intent = new Intent(context, ZiLiaoActivity.class);
        intent.putExtra("list", dataRen5Bean);
        context.startActivity(intent);
    }

    /**
     * Passes the whole list as a Serializable under the key list, together with the index to show.
     * The cast needs the runtime List to be Serializable, which ArrayList is.
     */
    public static void actionStart(Context context,List<DataRen5Bean> dataRen5Beans,int postion) {
        Intent intent = new Intent(context, ZiLiaoActivity.class);
        intent.putExtra("list", (Serializable) dataRen5Beans);
        intent.putExtra("position",postion);
        context.startActivity(intent);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_zi_liao;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        civIcon = (ImageView) findViewById(R.id.civ_icon);
        tvInfoName = (TextView) findViewById(R.id.tv_info_name);
        ivInfoSex = (ImageView) findViewById(R.id.iv_info_sex);
        tvInfoLocation = (TextView) findViewById(R.id.tv_info_location);
        tvInfoIndustry = (TextView) findViewById(R.id.tv_info_industry);
        tvInfoDesc = (TextView) findViewById(R.id.tv_info_desc);
        tv_leiji = (TextView) findViewById(R.id.tv_leiji);
        tv_xih = (TextView) findViewById(R.id.tv_xih);
        tv_fengsi = (TextView) findViewById(R.id.tv_fengsi);
        tv_xingzi = (TextView) findViewById(R.id.tv_xingzi);
        tvInfoToken = (TextView) findViewById(R.id.tv_info_token);
        tvToken = (TextView) findViewById(R.id.tv_token);
        ivInfoToken = (ImageView) findViewById(R.id.iv_info_token);
        ivToken = (ImageView) findViewById(R.id.iv_token);
        tvTokenDetail = (TextView) findViewById(R.id.tv_token_detail);
        rlDynamic = (RelativeLayout) findViewById(R.id.rl_dynamic);
        btnChat = (Button) findViewById(R.id.btn_chat);
        llAdd = (LinearLayout) findViewById(R.id.ll_add);
        tvAdd = (TextView) findViewById(R.id.tv_add);
        ivAdd = (ImageView) findViewById(R.id.iv_add);
        btnPass = (Button) findViewById(R.id.btn_pass);
        btnNoPass = (Button) findViewById(R.id.btn_nopass);
        btnTemporary = (Button) findViewById(R.id.btn_temporary);
        rlBtn = (RelativeLayout) findViewById(R.id.rl_btn);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent=getIntent();
        DataRen5Bean dataRen5Bean1 = intent.getParcelableExtra("list");
        // Reads list back as a serialized List and takes the entry at position. A missing position
        // falls back to 0, and a position outside the list throws IndexOutOfBoundsException.
        list = (List<DataRen5Bean>) intent.getSerializableExtra("list");
        int position=getIntent().getIntExtra("position",0);
        dataRen5Bean=list.get(position);
        // Order matters here: the header and the listeners all read dataRen5Bean, which is only
        // set on the line above.
        initListHead();
        btnShow();
        setListener();
    }
    /**
     * Copies the chosen bean's fields into the views bound in initView. A null occupation or
     * region shows the placeholder 未设置 instead.
     */
    private void initListHead() {
        ImageUtils.LoadImageHead(civIcon, dataRen5Bean.getUrl());
        if (TextUtils.isEmpty(dataRen5Bean.getName()))
            tvInfoName.setText(dataRen5Bean.getName());
        else tvInfoName.setText(dataRen5Bean.getName());
        if (dataRen5Bean.getGender().equals("Female_avatar")) {
            ivInfoSex.setImageResource(R.mipmap.man);
        } else {
            ivInfoSex.setImageResource(R.mipmap.woman);
        }
        if (dataRen5Bean.getOccupation() == null) {
            tvInfoIndustry.setText("未设置");
        }else {
            tvInfoIndustry.setText(dataRen5Bean.getOccupation());
        }
        if (dataRen5Bean.getRegion() == null) {
            tvInfoLocation.setText("未设置");
        }else {
            tvInfoLocation.setText(dataRen5Bean.getRegion());
        }
        // The three counters are filled only while their view shows empty text, so any text
        // already in the view is kept.
        if (tv_leiji.getText().equals("")) {
            tv_leiji.setText((dataRen5Bean.getTransactions()));
        }
        if (tv_xih.getText().equals("")){
            tv_xih.setText(dataRen5Bean.getAttentiona());
        }
        if (tv_fengsi.getText().equals("")){
            tv_fengsi.setText(dataRen5Bean.getAttention());
        }
        tvInfoToken.setText("" + dataRen5Bean.getToken());
        tvToken.setText("" + dataRen5Bean.getToken());
        // The token is a numeric string, and parseInt throws NumberFormatException for anything
        // else. Tiers are up to 1000, up to 2000, and above 2000. For example, "1500" picks the
        // below-2000 pair: the small icon in the info row and the large one in the token row.
        if (Integer.parseInt(dataRen5Bean.getToken()) <= 1000) {
            ivInfoToken.setImageResource(R.mipmap.token_below_1000_small);
            ivToken.setImageResource(R.mipmap.token_below_1000);
        } else if (Integer.parseInt(dataRen5Bean.getToken()) <= 2000) {
            ivInfoToken.setImageResource(R.mipmap.token_below_2000_small);
            ivToken.setImageResource(R.mipmap.token_below_2000);
        } else {
            ivInfoToken.setImageResource(R.mipmap.token_above_2000_small);
            ivToken.setImageResource(R.mipmap.token_above_2000);
        }

        //Transaction_ListR：付费方式 1：按时付费 2：日付 其他：月付
        //HourlyWages：时价  Daily：日价  MonthlySalary：月价
        if (dataRen5Bean.getTransactionsListr().equals("1") ) {
            // Integer division drops the last digit, so 87 shows ¥80/小时, 125 shows ¥120/小时 and any
            // value under 10 shows ¥0. A non-numeric wage string throws here.
            int xingzi = Integer.parseInt(dataRen5Bean.getHourlyWages());
            if (xingzi >= 100) {
                int result = (xingzi / 10) * 10;
                tv_xingzi.setText("¥" + result + "/小时");
            } else {
                int result = (xingzi / 10) * 10;
                tv_xingzi.setText("¥" + result + "/小时");
            }

        } else if (dataRen5Bean.getTransactionsListr().equals("2") ) {
            // Same truncation for the daily rate, for example 355 shows ¥350/天.
            int xingzi = Integer.parseInt(dataRen5Bean.getDaily());
            if (xingzi >= 100) {
                int result = (xingzi / 10) * 10;
                tv_xingzi.setText("¥" + result + "/天");
            } else {
                int result = (xingzi / 10) * 10;
                tv_xingzi.setText("¥" + result + "/天");
            }

        } else {
            // Any pay type other than 1 or 2 ends up here, so the monthly salary must then be a
            // numeric string, for example 4999 shows ¥4990/月.
            int xingzi = Integer.parseInt(dataRen5Bean.getMonthlySalary());
            if (xingzi >= 100) {
                int result = (xingzi / 10) * 10;
                tv_xingzi.setText("¥" + result + "/月");
            } else {
                int result = (xingzi / 10) * 10;
                tv_xingzi.setText("¥" + result + "/月");
            }

        }
    }

    /**
     * Only makes the add-friend row visible.
     */
    private void btnShow() {
        llAdd.setVisibility(View.VISIBLE);


    }

    private void setListener() {
        // Sends the token to the detail screen as an int extra named token. The null check covers
        // this listener only.
        tvTokenDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataRen5Bean != null) {
                    Intent intent = new Intent(ZiLiaoActivity.this, TokenDetailActivity.class);
                    Log.e(TAG, "onClick: "+dataRen5Bean.getToken() );
                    intent.putExtra("token", Integer.parseInt(dataRen5Bean.getToken()));
                    startActivity(intent);
                }
            }
        });
        // Hands the avatar URL to the full-size image screen under the extra key icon.
        civIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZiLiaoActivity.this, ShowBigImageActivity.class);
                intent.putExtra("icon", dataRen5Bean.getUrl());
                startActivity(intent);
            }
        });
        //添加好友按钮点击事件
        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears only for tokens below 2300, so 2299 shows it and 2300 does
                // not. A non-numeric token throws here as it does in initListHead.
                if (Integer.parseInt(dataRen5Bean.getToken()) < 2300)
                    Toast.makeText(ZiLiaoActivity.this, "您的商用资源Token或对方的商用资源Token低于2300以下暂时不能添加对方为好友", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLoadFail(String s) {
    }

    @Override
    public void onLoadSuccess(Object o) {
    }

}
