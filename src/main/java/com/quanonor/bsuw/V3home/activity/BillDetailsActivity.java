package com.quanonor.bsuw.V3home.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.MoneyBillBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;

/**
 * 账单详情：显示钱包账单列表传来的一条账单（billDetails）
 */
public class BillDetailsActivity extends BaseActivity implements IBaseView {

    private TextView tvBillTitle, tvNumber, tvType, tvTime, tvRemake;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_bill_details;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        ((TextView) findViewById(R.id.tv_title)).setText("账单详情");
        tvBillTitle = findViewById(R.id.tv_bill_title);
        tvNumber = findViewById(R.id.tv_number);
        tvType = findViewById(R.id.tv_type);
        tvTime = findViewById(R.id.tv_time);
        tvRemake = findViewById(R.id.tv_remake);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        MoneyBillBean.DataBean bill = (MoneyBillBean.DataBean) getIntent().getSerializableExtra("billDetails");
        if (bill == null) {
            finish();
            return;
        }
        boolean out = "expenditure".equals(bill.getPm());
        tvBillTitle.setText(bill.getTitle());
        tvNumber.setText((out ? "-￥" : "￥") + bill.getNumber());
        tvType.setText(out ? "支出" : "收入");
        tvTime.setText(bill.getCreated_at());
        tvRemake.setText(TextUtils.isEmpty(bill.getMark()) ? "暂无备注" : bill.getMark());
    }

    @Override
    public void onLoadSuccess(Object data) {
    }

    @Override
    public void onLoadFail(String error) {
    }
}
