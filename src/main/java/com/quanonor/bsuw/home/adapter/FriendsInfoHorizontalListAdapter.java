/*
 * Shows one image per URL string in a horizontal list and adds a suffix to longer URLs. Cells are
 * inflated once and reused through the holder. getItem and getItemId return fixed values for every
 * position.
 */
package com.quanonor.bsuw.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class FriendsInfoHorizontalListAdapter extends BaseAdapter{
    private List<String> list;

    public FriendsInfoHorizontalListAdapter(List<String> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_info_horizontal_list_item, parent, false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Strings longer than ten characters get "img1x1" appended unless they end with "-share".
        // Example: a 20-character URL ending in ".jpg" loads as that URL plus "img1x1". The length
        // test also keeps substring's start index non-negative.
        if (list.get(position).length() > 10 && !list.get(position).substring(list.get(position).length() - 6).equals("-share")) {
            ImageUtils.LoadImage(viewHolder.icon, list.get(position)+"img1x1");
        }else{
            ImageUtils.LoadImage(viewHolder.icon, list.get(position));
        }
        return convertView;
    }

    static class ViewHolder{
        private ImageView icon;
    }
}
