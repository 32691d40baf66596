/*
 * Shows the picked images in a grid, followed by an add slot, and reports taps back through two
 * listeners: one deletes an image by position, the other handles the add slot. Both listeners are
 * read inside getView, so they take effect only for cells drawn after they are set.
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

public class PublishTenImgsAdapter extends BaseAdapter {
    /**
     * This is the caller's own list, not a copy, so changes to it appear the next time the grid
     * redraws.
     */
    private List<ImageBean> list;
    private OnDeleteImageListener delListener;
    private View.OnClickListener listener;

    public void setDelListener(OnDeleteImageListener delListener) {
        this.delListener = delListener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public PublishTenImgsAdapter(List<ImageBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // An empty list gives one cell, the add slot. Nine images give nine cells and no add slot.
        // Any other count adds one cell, so 4 images give 5 cells with the add slot last.
        if (list.size() == 0) {
            return 1;
        } else if (list.size() == 9) {
            return list.size();
        } else {
            return 1 + list.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.publish_ten_img_item, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.ivPublish = view.findViewById(R.id.iv_publish);
            holder.rlAddImg = view.findViewById(R.id.rl_add_img);
            holder.ivDel = view.findViewById(R.id.iv_del);
            view.setTag(holder);
        }
        ViewHolder holder1 = (ViewHolder) view.getTag();
        // Positions below the list size are image cells. The position equal to the size is the add
        // slot.
        if (i < list.size()) {
            // Cleared because recycling can give an image cell a view that was last used as the
            // add slot, and its click listener would otherwise still be attached.
            holder1.rlAddImg.setOnClickListener(null);
            holder1.ivDel.setVisibility(View.VISIBLE);
            if (delListener != null) {
                holder1.ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the position this cell had when it was bound.
                        delListener.delImage(i);
                    }
                });
            }
            ImageUtils.LoadImageNone(holder1.ivPublish, list.get(i).getPath());
        } else {
            holder1.ivDel.setVisibility(View.GONE);
            if (listener != null) {
                holder1.rlAddImg.setOnClickListener(listener);
            }
            // The add slot loads an empty path, so it shows no picked image.
            ImageUtils.LoadImageNone(holder1.ivPublish, "");
        }
        return view;
    }

    class ViewHolder {
        ImageView ivPublish, ivDel;
        RelativeLayout rlAddImg;
    }

    public interface OnDeleteImageListener {
        void delImage(int position);
    }
}
