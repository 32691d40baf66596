/*
 * Shows a post's images as list rows, one per ImgBean, loading each URL through
 * ImageUtils.LoadImage. The photo's size is fixed once, when a row is first inflated. A single
 * image is scaled to a width of 600 while keeping its aspect ratio, and two or more images each
 * get a 325 by 325 square.
 */
package com.quanonor.bsuw.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.AdvisoryBean;
import com.quanonor.bsuw.util.ImageUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ListImageListViewAdapter extends BaseAdapter {

    private List<AdvisoryBean.MomentBean.ImgBean> list;

    public ListImageListViewAdapter(List<AdvisoryBean.MomentBean.ImgBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_image_list_item, parent, false);
            AutoUtils.autoSize(convertView);
            holder = new ViewHolder();
            holder.mListPhoto = (ImageView) convertView.findViewById(R.id.list_photo);

            // Sizing happens only on inflate, so a recycled row keeps the size it was given then.
            if (list.size() == 1) {
                ViewGroup.LayoutParams linearParams = holder.mListPhoto.getLayoutParams();
                linearParams.width = 600;
                double target_width = 600;
                // The scale is 600 divided by the image width. A width of 1200 and a height of 800
                // give 0.5 and a height of 400. A width of 300 and a height of 1200 give 2400,
                // which the check below caps at 1800.
                double pic_height = Double.parseDouble("" + list.get(i).getWidth());
                target_width = target_width / pic_height;
                double target_height = list.get(i).getHeight();
                target_height = target_height * target_width;
                int ss = (int) target_height;
                if (ss > 1800) {
                    ss = 1800;
                }
                linearParams.height = ss;
                holder.mListPhoto.setLayoutParams(linearParams);
            } else if (list.size() > 1) {
                ViewGroup.LayoutParams linearParams = holder.mListPhoto.getLayoutParams();
                linearParams.width = 325;
                linearParams.height = 325;
                holder.mListPhoto.setLayoutParams(linearParams);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageUtils.LoadImage(holder.mListPhoto, list.get(i).getUrl());
        return convertView;
    }

    static class ViewHolder {
        ImageView mListPhoto;
    }
}
