/*
 * Binds task rows with the title, the point reward, a progress text and an action button whose
 * label and colour follow the task's status. The action button is registered as a child click
 * target, so the host handles taps through the adapter's child click listener.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.graphics.Color;
import android.util.Log;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.IntegrateLongTaskBean;

import java.util.List;

public class IntegrateLongTaskAdapter extends BaseQuickAdapter<IntegrateLongTaskBean.DataBean, BaseViewHolder> {


    public IntegrateLongTaskAdapter(int layoutResId, @Nullable List<IntegrateLongTaskBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, IntegrateLongTaskBean.DataBean item) {
        Log.e(TAG, "convert:66666666666666666666666666666666666666666666666666666 "+item );
        // Progress is the text, a space, then count/total, so count 2 and total 5 end in "2/5".
        helper
                .setText(R.id.tv_task_content,item.getTitle())
                .setText(R.id.tv_task_point,"+"+item.getPoint())
                .setText(R.id.tv_task_text,item.getText()+" "+item.getStatus().getCount()+"/"+item.getStatus().getTotal())
                .addOnClickListener(R.id.tv_complete);

        // The button has four states. A task not yet taken shows "领取任务". A taken task with count
        // below total shows "进行中". A taken task with count at or above total shows "已领取" when
        // isAward() is 0 and "领取奖励" otherwise.
        if (item.getStatus().isGet()) {
            if (item.getStatus().getCount() >= item.getStatus().getTotal()) {
                if (item.getStatus().isAward()==0) {
                    helper.setText(R.id.tv_complete,"已领取").setTextColor(R.id.tv_complete, Color.parseColor("#999999"));

                } else {
                    helper.setText(R.id.tv_complete,"领取奖励").setTextColor(R.id.tv_complete, Color.parseColor("#FFFFFF"));
                }
            } else{
                helper.setText(R.id.tv_complete,"进行中").setTextColor(R.id.tv_complete, Color.parseColor("#666666"));
            }
        }else{
            helper.setText(R.id.tv_complete,"领取任务").setTextColor(R.id.tv_complete, Color.parseColor("#FF5A5A"));
        }
    }
}
