/*
 * Shows exchange options as equal-width tiles in an AdapterView, each with an amount text and an
 * optional tag label. getView inflates a row or reuses one through a ViewHolder, and sizes the
 * tile from the screen width given to the constructor. It gives the tile the highlighted
 * background when the row's position equals choiceIndex. A tap on a tile reports the position to
 * the OnChoiceListener and then records it as choiceIndex, so the listener must be set before rows
 * are built for taps to be wired at all.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.IntegrateYuEBean;

import java.util.List;

public class IntegrateExchangeAdapter extends BaseAdapter {

    /**
     * Position of the chosen tile. The value -1 matches no position, so no tile starts
     * highlighted.
     */
    private int choiceIndex = -1;
    /**
     * Width in pixels used to size each tile, set once in the constructor.
     */
    private int ScreenWidth;
    private List<IntegrateYuEBean.ExInfoBean> list;
    private OnChoiceListener onChoiceListener;
    public IntegrateExchangeAdapter(List<IntegrateYuEBean.ExInfoBean> list,int ScreenWidth) {
        this.list=list;
        this.ScreenWidth=ScreenWidth;

    }

    public void setOnChoiceListener(OnChoiceListener onChoiceListener) {
        this.onChoiceListener = onChoiceListener;
    }

    @Override
    public int getCount() {
        // The list reference from the constructor is kept, so changes made to that list show at
        // the next refresh.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.integrate_exchange_tiem, parent, false);
            holder = new ViewHolder();
            holder.flChoice = convertView.findViewById(R.id.fl_choice);
            holder.tvText = convertView.findViewById(R.id.tv_text);
            holder.tvTag = convertView.findViewById(R.id.tv_tag);
            ViewGroup.LayoutParams layoutParams = holder.flChoice.getLayoutParams();
            // Each tile takes a third of 80% of the screen width, so 1080 px gives (1080*0.8)/3 =
            // 288 px. The width is only set on inflation, because reused views keep it.
            layoutParams.width = (int) ((ScreenWidth * 0.8) / 3);
            holder.flChoice.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvText.setText(list.get(position).getRmb());

        // Visibility is set in both branches because rows are reused. An empty or null tag hides
        // the label, so a recycled label does not stay visible.
        if(TextUtils.isEmpty(list.get(position).getTag()))
        {
            holder.tvTag.setVisibility(View.GONE);
        }
        else
        {
            holder.tvTag.setVisibility(View.VISIBLE);
            holder.tvTag.setText(list.get(position).getTag());
        }

        // The background is reset on every bind so a recycled view does not keep another row's
        // highlight.
        if (choiceIndex == position) {
            holder.flChoice.setBackgroundResource(R.drawable.ff5a_corners20_stroke);
        } else {
            holder.flChoice.setBackgroundResource(R.drawable.ffa3_corners20_stroke);
        }
        // Without a listener no click handler is attached, so choiceIndex cannot change.
        if (onChoiceListener != null) {
            holder.flChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChoiceListener.ChoiceItem(position);
                    // The listener runs before choiceIndex is updated, so inside ChoiceItem the
                    // field still holds the earlier choice. The new highlight shows the next time
                    // the rows are bound.
                    choiceIndex = position;
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        FrameLayout flChoice;
        TextView tvText;
        TextView tvTag;
    }

    public interface OnChoiceListener {
        void ChoiceItem(int position);
    }

}
