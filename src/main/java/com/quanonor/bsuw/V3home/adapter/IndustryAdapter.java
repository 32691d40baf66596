/*
 * Feeds an AdapterView with industry names, one text row each, and reports a tap on a name to an
 * optional ChoiceIndustryListener by list position. Rows bound while the listener is still null
 * get no click handler from this adapter.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanonor.bsuw.R;

import java.util.List;

public class IndustryAdapter extends BaseAdapter {

    private List<String> list;

    private ChoiceIndustryListener choiceIndustryListener;

    public void setChoiceIndustryListener(ChoiceIndustryListener choiceIndustryListener) {
        this.choiceIndustryListener = choiceIndustryListener;
    }

    public IndustryAdapter(List<String> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // The ViewHolder is stored in the view's tag, so recycled views skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_industry_text_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvIndustry = convertView.findViewById(R.id.tv_industry);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.tvIndustry.setText(list.get(position));
        if (choiceIndustryListener != null) {
            // A new click handler is attached on every bind and captures this call's position, so
            // a recycled view reports the item it currently shows.
            viewHolder.tvIndustry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choiceIndustryListener.ChoiceIndustry(position);
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvIndustry;
    }

    /**
     * Receives the index into the list that was given to the constructor.
     */
    public interface ChoiceIndustryListener {
        void ChoiceIndustry(int position);
    }
}
