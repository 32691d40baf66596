/*
 * Lists type names as text rows and marks only the row at choicePosition as selected. The first
 * entry counts as chosen until setChoicePosition is called.
 */
package com.quanonor.bsuw.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class PublishBBSTypeListAdapter extends BaseAdapter {

    private List<String> list;
    private int choicePosition = 0;

    public PublishBBSTypeListAdapter(List<String> list) {
        this.list = list;
    }

    /**
     * The new choice is applied only inside getView, so visible rows change once the list redraws,
     * for example after notifyDataSetChanged.
     */
    public void setChoicePosition(int choicePosition) {
        this.choicePosition = choicePosition;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (null == view) {
            holder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.publish_bbs_type_list_item, viewGroup, false);
            holder.name = (TextView) view.findViewById(R.id.list_item_name);
            view.setTag(holder);
            AutoUtils.autoSize(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(list.get(i));
        // Both branches are needed because rows are reused, and a recycled view may still carry
        // the selected state of another position.
        if (this.choicePosition == i) {
            holder.name.setSelected(true);
        } else {
            holder.name.setSelected(false);
        }

        return view;
    }

    static class ViewHolder {
        private TextView name;
    }
}
