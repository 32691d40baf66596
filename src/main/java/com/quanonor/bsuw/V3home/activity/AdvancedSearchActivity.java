package com.quanonor.bsuw.V3home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.ChoiceIndustryAdapter;
import com.quanonor.bsuw.V3home.adapter.IndustryAdapter;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.SearchBean;
import com.quanonor.bsuw.V3util.fragmentDialog.SearchFriendListDialog;
import com.quanonor.bsuw.V3util.seekBar.SeekBarPressure;
import com.quanonor.bsuw.V3util.view.MyGridView;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CityUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 高级搜索
 */
@CreatePresenter(UserPresenter.class)
public class AdvancedSearchActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {

    private Button btnAdvancedSearch;
    private RelativeLayout rlLocationSelect;
    private TextView tvLocationSelect;
    private MyGridView mgvIndustry;
    private ScrollView scrollView;
    private SeekBarPressure seekbar;
    private RecyclerView rvChoiceIndustry;
    private List<String> list;
    private List<String> choiceList;
    private IndustryAdapter gridAdapter;
    private ChoiceIndustryAdapter adapter;
    private TextView tvUnlimited;//不限
    private LinearLayout llWomen;//女
    private LinearLayout llMan;//男
    private Integer sex;//性别（0:男；1:女；null:不限）
    private Integer age;//年龄（null:不限）
    private Integer industryId;//职位（null:不限）
    private TextView tvAllPosition;
    /**
     * Request code used to match the ChoicePositionActivity result in onActivityResult.
     */
    private int REQUEST_CODE_INDUSTRYID = 4;

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        TextView title = findViewById(R.id.tv_title);
        title.setText("高级搜索");
        btnAdvancedSearch = findViewById(R.id.btn_advanced_search);
        rlLocationSelect = findViewById(R.id.rl_location_select);
        tvLocationSelect = findViewById(R.id.tv_location_select);
        mgvIndustry = findViewById(R.id.mgv_industry);
        scrollView = findViewById(R.id.scrollView);
        seekbar = findViewById(R.id.seekbar);
        rvChoiceIndustry = findViewById(R.id.rv_choice_industry);
        tvUnlimited = findViewById(R.id.tv_unlimited);
        llWomen = findViewById(R.id.ll_women);
        llMan = findViewById(R.id.ll_man);
        tvAllPosition = findViewById(R.id.tv_all_position);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        list = new ArrayList<>();
        list.add("教育");
        list.add("房地产");
        list.add("金融");
        list.add("服务类");
        list.add("旅游");
        list.add("销售");
        list.add("医疗健康");
        // The grid shows this list by position, so the repeated "服务类" appears twice, and
        // ChoiceIndustry copies whichever entry was tapped.
        list.add("服务类");
        gridAdapter = new IndustryAdapter(list);
        mgvIndustry.setAdapter(gridAdapter);

        choiceList = new ArrayList<>();
        adapter = new ChoiceIndustryAdapter(R.layout.choice_industry_item, choiceList);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvChoiceIndustry.setLayoutManager(mLayoutManager);
        rvChoiceIndustry.setAdapter(adapter);
        setListener();
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_advanced_search;
    }

    private void setListener() {
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //父容器不会来拦截ScrollView的点击事件，将事件交给子控件处理
                seekbar.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                // when the touch is not on the seekbar.
                return false;
            }
        });
        btnAdvancedSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // age, industryId and sex are sent as they stand; a null means "no limit" for that
                // field. The chosen location and industry tags are not part of this request.
                getPresenter().SearchFriend(userToken.getToken_type() + " " + userToken.getAccess_token(),
                        null, age, industryId, sex);
            }
        });
        rlLocationSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityUtils.getInstance().getAllCity(AdvancedSearchActivity.this, new CityUtils.CityNameInterface() {
                    @Override
                    public void getCityName(String city) {
                        tvLocationSelect.setText(city);
                    }
                });
            }
        });
        //行业组
        gridAdapter.setChoiceIndustryListener(new IndustryAdapter.ChoiceIndustryListener() {
            @Override
            public void ChoiceIndustry(int position) {
                // At most 3 industry tags can be chosen; further taps are ignored until one is
                // removed.
                if (choiceList.size()<3){
                    choiceList.add(list.get(position));
                    adapter.notifyDataSetChanged();
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position comes from the tapped row of choiceList, so removing it keeps the
                // list and the adapter in step.
                choiceList.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        //雷达
        seekbar.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
                Log.d("seekBar","low:"+progressLow+"high:"+progressHigh);
                Log.d("seekBar","intLow:"+(int)progressLow+"intHigh:"+(int)progressHigh);
                // Only the upper end of the range is used, truncated toward zero: 35.8 becomes age
                // 35. The lower end only goes to the log.
                age = (int) progressHigh;
            }

            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressAfter() {

            }
        });
        //选择职位
        tvAllPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(AdvancedSearchActivity.this, ChoicePositionActivity.class), REQUEST_CODE_INDUSTRYID);
            }
        });
    }

    //性别选择
    public void onChoiceSex(View view) {
        // All three options are cleared first, so exactly one shows the selected border
        // afterwards.
        SexNoChoice();
        switch (view.getId()) {
            case R.id.tv_unlimited://不限
                // A null sex means "no limit", matching the field's comment.
                sex=null;
                tvUnlimited.setBackgroundResource(R.drawable.main_corner13_stroke);
                break;
            case R.id.ll_women://女
                sex=1;
                llWomen.setBackgroundResource(R.drawable.main_corner13_stroke);
                break;
            case R.id.ll_man://男
                sex=0;
                llMan.setBackgroundResource(R.drawable.main_corner13_stroke);
                break;
        }
    }

    //性别全不选
    private void SexNoChoice() {
        tvUnlimited.setBackground(null);
        llWomen.setBackground(null);
        llMan.setBackground(null);
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.code() == 200 && response.body() instanceof SearchBean) {
            SearchFriendListDialog dialog = new SearchFriendListDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("search", (SearchBean) response.body());
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "");
        } else if (response.code() == 401) {
            TokenOverdue(this);
        } else {
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String error) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled choice keeps the previous industryId and label.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode==REQUEST_CODE_INDUSTRYID&&data!=null){
            // If the extra is missing this gives 0, not null, so the search is no longer "no
            // limit" for position.
            industryId = data.getIntExtra("industryId",0);
            tvAllPosition.setText(data.getStringExtra("industryName"));
        }
    }
}
