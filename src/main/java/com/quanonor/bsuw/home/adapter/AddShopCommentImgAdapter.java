/*
 * Shows selected comment image paths as cells plus one trailing add cell, capped at nine paths.
 * getView gives each path cell a delete icon whose tap reports the position. It binds the add cell
 * to the supplied click listener. The delete listener type is AddImageListViewAdapter's, while
 * view lookups use this class's own holder. The caller owns the list and refreshes the adapter
 * after changing it.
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

public class AddShopCommentImgAdapter extends BaseAdapter {
    private List<String> datas;
    private AddImageListViewAdapter.OnDeleteImageListener delListener;
    private View.OnClickListener listener;

    public AddShopCommentImgAdapter(List<String> datas) {
        this.datas = datas;
    }

    public void setDelListener(AddImageListViewAdapter.OnDeleteImageListener delListener) {
        this.delListener = delListener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Example: 0 paths give 1 cell (only the add cell), 5 give 6, and 9 give 9 with the add
        // cell dropped.
        if (datas.size() == 0){
            return 1;
        }
        if (datas.size() == 9){
            return datas.size();
        }else{
            return datas.size()+1;
        }

    }

    @Override
    public Object getItem(int position) {
        // Valid only below datas.size(); the add cell has no backing path.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_shop_cmment_imgs_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mRlAdd = convertView.findViewById(R.id.rl_add);
            viewHolder.mIvAdd = (ImageView) convertView.findViewById(R.id.iv_add);
            viewHolder.mIvAddDelete = (ImageView) convertView.findViewById(R.id.iv_add_delete);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        if (position < datas.size()){
            // Cleared because this view may be a recycled add cell still holding the add listener.
            viewHolder.mRlAdd.setOnClickListener(null);
            viewHolder.mIvAddDelete.setVisibility(View.VISIBLE);
            if (delListener != null){
                viewHolder.mIvAddDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is fixed at bind time; refresh after deleting so later taps
                        // report current positions.
                        delListener.delImage(position);
                    }
                });
            }
            ImageUtils.LoadImageNone(viewHolder.mIvAdd, datas.get(position));
        }else{
            viewHolder.mIvAddDelete.setVisibility(View.GONE);
            if (listener != null){
                viewHolder.mRlAdd.setOnClickListener(listener);
            }
            ImageUtils.LoadImageNone(viewHolder.mIvAdd, "");
        }

        return convertView;
    }

    public interface OnDeleteImageListener {
        void delImage(int position);
    }



    static class ViewHolder {
        View mRlAdd;
        ImageView mIvAdd;
        ImageView mIvAddDelete;
    }
}
