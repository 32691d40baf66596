/*
 * Shows a content-sized card dialog with a six-axis radar chart and a horizontal list of shared
 * images. onActivityCreated finds both views, then fills the chart and sets up the list. Both use
 * fixed local data: the chart gets constant values with blank labels, and the adapter gets a list
 * that starts empty.
 */
package com.quanonor.bsuw.V3util.fragmentDialog;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.FriendInfoShareImgAdapter;
import com.quanonor.bsuw.V3model.PostListBean;
import com.quanonor.bsuw.V3util.AbsDialogFragment;
import com.lixs.charts.RadarChartView;

import java.util.ArrayList;
import java.util.List;

public class FriendInfoCardDialog extends AbsDialogFragment {

    private RecyclerView rvTaShare;
    private RadarChartView cardRadar;
    @Override
    protected void setWindowAttributes(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.drawable.friend_info_card_bg_circle);
    }

    @Override
    protected boolean canCancel() {
        // This card is reported to AbsDialogFragment as cancelable.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.friend_info_card;
    }

    @Override
    protected int getDialogStyle() {
        return 0;
    }

    @Override
    protected int getAnimStyle() {
        return R.style.BottomDialog_Animation;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cardRadar=mRootView.findViewById(R.id.card_radar);
        rvTaShare=mRootView.findViewById(R.id.rv_ta_share);
        initRadar();
        initRecycler();
    }

    private void initRecycler() {
        // No items are added before the list is handed to the adapter, so it starts empty.
        List<PostListBean.DataBeanXX>list=new ArrayList<>();
        for(int i=0;i<5;i++){
        }
        FriendInfoShareImgAdapter mAdapter=new FriendInfoShareImgAdapter(R.layout.friend_info_share_img_item,list);
        LinearLayoutManager mLayoutManager=new LinearLayoutManager(getActivity());
        // Horizontal orientation makes the share images scroll side by side.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTaShare.setLayoutManager(mLayoutManager);
        rvTaShare.setAdapter(mAdapter);
    }

    private void initRadar() {
        //data
        List<Float> datas = new ArrayList<>();
        //pName
        List<String> descriptions = new ArrayList<>();

        // Six values, one per axis, matching setPolygonNumbers(6): the first axis is 0 and the
        // other five are 1.
        datas.add(0f);
        datas.add(1f);
        datas.add(1f);
        datas.add(1f);
        datas.add(1f);
        datas.add(1f);
        // Six empty descriptions leave every axis unlabelled while keeping the label count equal
        // to the data count.
        for (int i = 0; i < 6; i++) {
            descriptions.add("");
        }
        cardRadar.setCanClickAnimation(true);
        cardRadar.setDatas(datas);
        cardRadar.setPolygonNumbers(6);
        cardRadar.setDescriptions(descriptions);
    }
}
