/*
 * Binds report records to list rows. Each row shows a label for the report type, a label and text
 * colour for the report's progress status, and the creation time. The type and status strings are
 * matched against fixed keys inside convert, which the adapter calls for every visible row.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.graphics.Color;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.ReportRecordBean;

import java.util.List;

public class ReportRecordAdapter extends BaseQuickAdapter<ReportRecordBean.DataBean, BaseViewHolder> {

    public ReportRecordAdapter(int layoutResId, @Nullable List<ReportRecordBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportRecordBean.DataBean item) {
        // The type key picks a fixed Chinese label for tv_type. A key outside the listed cases
        // sets no text, and a null type throws NullPointerException, because Java's switch on a
        // String dereferences it.
        switch (item.getType()) {
            case "post":
                helper.setText(R.id.tv_type, "发布不适当内容");
                break;
            case "theft":
                helper.setText(R.id.tv_type, "账号可能被盗用");
                break;
            case "tort":
                helper.setText(R.id.tv_type, "存在侵权行为");
                break;
            case "scam":
                helper.setText(R.id.tv_type, "存在欺诈骗钱行为");
                break;
            case "pretend":
                helper.setText(R.id.tv_type, "冒充他人");
                break;
            case "unfriendly":
                helper.setText(R.id.tv_type, "不友善聊天");
                break;
            case "undefined":
                helper.setText(R.id.tv_type, "其他违规行为");
                break;
            default:
                break;
        }
        // The status works the same way but sets both text and colour in one chained call. An
        // unlisted status leaves tv_plan untouched.
        switch (item.getStatus()) {
            case "wait":
                helper.setText(R.id.tv_plan, "等待")
                        .setTextColor(R.id.tv_plan, Color.parseColor("#FF5A5A"));
                break;
            case "understand":
                helper.setText(R.id.tv_plan, "已受理")
                        .setTextColor(R.id.tv_plan, Color.parseColor("#FFD25A"));
                break;
            case "fail":
                helper.setText(R.id.tv_plan, "举报失败")
                        .setTextColor(R.id.tv_plan, Color.parseColor("#5AA0FF"));
                break;
            case "ban":
                helper.setText(R.id.tv_plan, "已处罚")
                        .setTextColor(R.id.tv_plan, Color.parseColor("#3DEF4E"));
                break;
        }
        // The created_at string is shown as delivered, with no date formatting.
        helper.setText(R.id.tv_time, item.getCreated_at());
    }
}
