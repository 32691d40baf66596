/*
 * Drives a grid of picked images for publishing, with a trailing cell for adding more until the
 * imgSize limit from the constructor is reached. getCount decides from the list size and that
 * limit whether the add cell exists. getView draws positions below the list size as images with a
 * delete button that calls OnDeleteImageListener.delImage, and draws the remaining position as the
 * add cell wired to the plain click listener. Both listeners are read at bind time, so they apply
 * only to cells bound after they are set.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.basebean.ImageBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class PublishGridViewImgAdapter extends BaseAdapter {

    private List<ImageBean> list;
    private int imgSize;
    private OnDeleteImageListener delListener;
    private View.OnClickListener listener;

    public void setDelListener(OnDeleteImageListener delListener) {
        this.delListener = delListener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public PublishGridViewImgAdapter(List<ImageBean> list, int imgSize) {
        this.list = list;
        this.imgSize = imgSize;
    }

    @Override
    public int getCount() {
        // With no images only the add cell shows. At the limit the add cell is dropped; otherwise
        // it follows the images. With a limit of 9, four images give 5 cells and nine images give
        // 9.
        if (list.size() == 0) return 1;
        if (list.size() == imgSize) return list.size();
        return list.size() + 1;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.publish_ten_img_item,viewGroup,false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ivPublish = view.findViewById(R.id.iv_publish);
            viewHolder.rlAddImg = view.findViewById(R.id.rl_add_img);
            viewHolder.ivDel = view.findViewById(R.id.iv_del);
            view.setTag(viewHolder);
        }

        // The tag is read after the optional inflation, so fresh and recycled views both come back
        // with their ViewHolder.
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        if (position < list.size()) {
            // A recycled view may still carry the add listener from an earlier add cell, so image
            // cells clear it before showing the delete button.
            viewHolder.rlAddImg.setOnClickListener(null);
            viewHolder.ivDel.setVisibility(View.VISIBLE);
            if (delListener != null) {
                viewHolder.ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position captured at bind time is reported, so the caller removes
                        // that index from its list and refreshes the grid.
                        delListener.delImage(position);
                    }
                });
            }
            ImageUtils.LoadImageNone(viewHolder.ivPublish, list.get(position).getPath());
        } else {
            viewHolder.ivDel.setVisibility(View.GONE);
            if (listener != null) {
                viewHolder.rlAddImg.setOnClickListener(listener);
            }
            // The add cell passes an empty path instead of an image path to the same loader used
            // for picked images.
            ImageUtils.LoadImageNone(viewHolder.ivPublish, "");
        }
        return view;
    }

    public interface OnDeleteImageListener {
        void delImage(int position);
    }

    static class ViewHolder {
        ImageView ivPublish,ivDel;
        RelativeLayout rlAddImg;
    }
}
