/*
 * Lets the user pick a position from a three-level industry tree loaded once from the asset
 * industries.json with Gson. Each level has its own RecyclerView and list. Choosing an item in one
 * level refills the next level's list and controls which columns are visible. Only a third-level
 * choice sets industryId and industryName. The complete button returns them to the caller with
 * RESULT_OK.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.industryAdapter.ChoicePositionAdapter;
import com.quanonor.bsuw.V3home.adapter.industryAdapter.ChoiceThreePositionAdapter;
import com.quanonor.bsuw.V3home.adapter.industryAdapter.ChoiceTwoPositionAdapter;
import com.quanonor.bsuw.V3model.choiceBean.AllIndustryBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChoicePositionActivity extends BaseActivity implements IBaseView {

    private RecyclerView rvPositionOne;
    private RecyclerView rvPositionTwo;
    private RecyclerView rvPositionThree;
    private TextView tvComplete;
    private ChoicePositionAdapter oneAdapter;
    private ChoiceTwoPositionAdapter twoAdapter;
    private ChoiceThreePositionAdapter threeAdapter;
    private List<AllIndustryBean.IndustryBean> onelist;
    private List<AllIndustryBean.IndustryBean.NodeBeanX> twoList;
    private List<AllIndustryBean.IndustryBean.NodeBeanX.NodeBean> threeList;
    private AllIndustryBean allIndustryBean;
    /**
     * 0 means no third-level item is chosen; any higher-level tap resets it to 0.
     */
    private int industryId=0;
    private String industryName="";
    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        ((TextView)findViewById(R.id.tv_title)).setText("职位选择");
        rvPositionOne = (RecyclerView) findViewById(R.id.rv_position_one);
        rvPositionTwo = (RecyclerView) findViewById(R.id.rv_position_two);
        rvPositionThree = (RecyclerView) findViewById(R.id.rv_position_three);
        tvComplete = (TextView) findViewById(R.id.tv_complete);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The lists must exist before initData() fills onelist, and that fill happens before the
        // adapters are built on these lists.
        onelist=new ArrayList<>();
        twoList=new ArrayList<>();
        threeList=new ArrayList<>();
        initData();
        oneAdapter = new ChoicePositionAdapter(R.layout.choice_position_item, onelist);
        rvPositionOne.setLayoutManager(new LinearLayoutManager(this));
        rvPositionOne.setAdapter(oneAdapter);

        twoAdapter = new ChoiceTwoPositionAdapter(R.layout.choice_position_item, twoList);
        rvPositionTwo.setLayoutManager(new LinearLayoutManager(this));
        rvPositionTwo.setAdapter(twoAdapter);

        threeAdapter = new ChoiceThreePositionAdapter(R.layout.choice_position_item, threeList);
        rvPositionThree.setLayoutManager(new LinearLayoutManager(this));
        rvPositionThree.setAdapter(threeAdapter);
        setListener();
    }

    private void setListener() {

        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks returning until a third-level item has been picked.
                if (industryId==0){
                    ShowToast("请选择要搜索的行业");
                    return;
                }
                Intent it = new Intent();
                it.putExtra("industryId",industryId);
                it.putExtra("industryName",industryName);
                // The caller receives the extras "industryId" (int) and "industryName".
                setResult(RESULT_OK, it);
                finish();
            }
        });

        oneAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Picking a new top level discards any earlier leaf choice, so a stale id cannot
                // be returned.
                industryId=0;
                oneAdapter.setSelectIndex(position);
                twoList.clear();
                // Refills twoList in place because twoAdapter holds this same list instance.
                twoList.addAll(onelist.get(position).getNode());
                // -5 is below every valid position, so no row of the new second level can match
                // it.
                twoAdapter.setSelectIndex(-5);
                rvPositionTwo.setVisibility(View.VISIBLE);
                // The third column is hidden until a second-level item is picked for the new
                // branch.
                rvPositionThree.setVisibility(View.GONE);
            }
        });

        twoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                industryId=0;
                twoAdapter.setSelectIndex(position);
                threeList.clear();
                // Same in-place refill for the third level, with -5 again matching no row.
                threeList.addAll(twoList.get(position).getNode());
                threeAdapter.setSelectIndex(-5);
                rvPositionThree.setVisibility(View.VISIBLE);
            }
        });

        threeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                threeAdapter.setSelectIndex(position);
                // A leaf tap is the only place the returned id and name are set; tapping another
                // leaf overwrites them.
                industryId=threeList.get(position).getId();
                industryName=threeList.get(position).getName();
            }
        });

    }


    /**
     * Reads the whole asset into memory and parses it into allIndustryBean. If an IOException
     * occurs it is only logged, and onelist stays empty.
     */
    private void initData(){
        try {
            InputStream in = getAssets().open("industries.json");
            // Sizes the buffer from available() and reads it in one call, which assumes the asset
            // stream reports its full length.
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            // Decodes with the platform default charset.
            String json = new String(buffer);
            allIndustryBean= new Gson().fromJson(json, AllIndustryBean.class);
            onelist.addAll(allIndustryBean.getIndustry());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_choice_position;
    }

    /**
     * No presenter request is made from this screen, so both callbacks have nothing to handle.
     */
    @Override
    public void onLoadSuccess(Object data) {

    }

    @Override
    public void onLoadFail(String error) {

    }
}
