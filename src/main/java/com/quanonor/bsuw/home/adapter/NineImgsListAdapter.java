/*
 * Displays a list of ImgBean images as fixed-size cells and reports which one was tapped. getView
 * loads each bean's URL. When a listener is set, it also wires a click that passes the cell
 * position to detailsImage. getItem returns the position itself, not the bean.
 */
package com.quanonor.bsuw.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.ImgBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class NineImgsListAdapter extends BaseAdapter {
    private List<ImgBean> list;
    private OnListenerImageListener listener;

    public NineImgsListAdapter(List<ImgBean> list) {
        this.list = list;
    }

    public void setListener(OnListenerImageListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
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
    public View getView(final int  position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_image_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mListPhoto = (ImageView) convertView.findViewById(R.id.list_photo);
            // The cell is 325 by 200 pixels, applied only at inflation; reused cells keep this
            // size.
            ViewGroup.LayoutParams para = viewHolder.mListPhoto.getLayoutParams();
            para.width = 325;
            para.height = 200;
            viewHolder.mListPhoto.setLayoutParams(para);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener must be set before cells are bound; cells bound without it get no click
        // handler until they are bound again.
        if (listener != null){
            viewHolder.mListPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.detailsImage(position);
                }
            });
        }
        // Loaded on every bind so reused cells show their current bean.
        ImageUtils.LoadImage(viewHolder.mListPhoto, list.get(position).getUrl());
        return convertView;
    }

    static class ViewHolder{
        ImageView mListPhoto;
    }
    /**
     * Receives the position of the tapped cell.
     */
    public interface OnListenerImageListener{
        void detailsImage(int position);
    }
}
