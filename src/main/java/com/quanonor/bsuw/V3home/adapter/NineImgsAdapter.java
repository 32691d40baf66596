/*
 * Shows a square thumbnail for every ContentBody in a list, each sized to a third of 80% of the
 * screen width given to the constructor. Cells are inflated once and their ImageView is cached in
 * a ViewHolder tag. Each bind loads the entry's path through ImageUtils and, when an
 * OnImageListener is set, reports taps with the bound position.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class NineImgsAdapter extends BaseAdapter {
    private List<ContentBody> imgs;
    private int ScreenWidth;
    private OnImageListener onImageListener;

    public void setOnImageListener(OnImageListener onImageListener) {
        this.onImageListener = onImageListener;
    }

    public NineImgsAdapter(List<ContentBody> imgs, int ScreenWidth) {
        this.imgs = imgs;
        this.ScreenWidth = ScreenWidth;
    }

    @Override
    public int getCount() {
        // There is no cap here, so each entry in the list gets a cell and the list's size alone
        // sets how many thumbnails appear.
        return imgs.size();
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_nine_img_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mListPhoto = (ImageView) convertView.findViewById(R.id.riv_img);
            ViewGroup.LayoutParams layoutParams = viewHolder.mListPhoto.getLayoutParams();
            // Each side is (ScreenWidth * 0.8) / 3, so a 1080 px screen gives 288 px. It is
            // applied only at inflation, and reused cells keep the size they were given then.
            layoutParams.width = (int) ((ScreenWidth * 0.8) / 3.0d);
            layoutParams.height = (int) ((ScreenWidth * 0.8) / 3.0d);
            viewHolder.mListPhoto.setLayoutParams(layoutParams);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (onImageListener != null) {
            // The listener is replaced on each bind so that the captured position matches the
            // entry the recycled cell now displays.
            viewHolder.mListPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageListener.viewImage(position);
                }
            });
        }
        ImageUtils.LoadSquareImage(viewHolder.mListPhoto, imgs.get(position).getPath());
        return convertView;
    }

    class ViewHolder {
        ImageView mListPhoto;
    }

    public interface OnImageListener {
        void viewImage(int position);
    }
}
