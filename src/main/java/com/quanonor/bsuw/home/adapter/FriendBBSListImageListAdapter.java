/*
 * Shows a single image cell for one URL, whatever position is asked for. getCount is fixed at one,
 * and getView loads the stored string into an image view sized once at inflation. getItem returns
 * 0 rather than the URL.
 */
package com.quanonor.bsuw.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.util.ImageUtils;

public class FriendBBSListImageListAdapter extends BaseAdapter {
    private String list;

    public FriendBBSListImageListAdapter(String list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_image_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mListPhoto = (ImageView) convertView.findViewById(R.id.list_photo);
            // Width 600 and height 500 are in pixels and are set only when the view is inflated;
            // recycled views keep them.
            ViewGroup.LayoutParams para = viewHolder.mListPhoto.getLayoutParams();
            para.width = 600;
            para.height = 500;
            viewHolder.mListPhoto.setLayoutParams(para);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, including reuse, so the cell always shows the current URL.
        ImageUtils.LoadImage(viewHolder.mListPhoto, list);
        return convertView;
    }

    static class ViewHolder{
        ImageView mListPhoto;
    }
}
