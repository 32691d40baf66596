/*
 * Binds note rows with an optional first image, a title, a description and a time, plus a delete
 * control whose visibility follows isDelete. alterDelete changes the mode for all rows and calls
 * notifyDataSetChanged so every visible row is bound again. ll_delete and fl_delete are registered
 * as child click targets for the host to handle.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.PostListBean;
import com.quanonor.bsuw.V3model.basebean.ImageBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class MyNoteAdapter extends BaseQuickAdapter<PostListBean.DataBeanXX, BaseViewHolder> {

    /**
     * Starts false, so delete controls stay hidden until alterDelete(true) is called.
     */
    private boolean isDelete;

    public MyNoteAdapter(int layoutResId, @Nullable List<PostListBean.DataBeanXX> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PostListBean.DataBeanXX item) {
        // With no images the picture view is hidden. Otherwise only the first image is loaded, and
        // the view is made visible again for recycled rows.
        if (item.getImgs().size() == 0) {
            helper.getView(R.id.riv_note).setVisibility(View.GONE);
        }else{
            helper.getView(R.id.riv_note).setVisibility(View.VISIBLE);
            ImageUtils.LoadImage(
                    (ImageView) helper.getView(R.id.riv_note)
                    , item.getImgs().get(0).getPath());
        }
        helper
                .setText(R.id.tv_note_title, item.getTitle())
                .setText(R.id.tv_note_content, item.getDescription())
                .setText(R.id.tv_note_time, item.getCreated_at())
                .addOnClickListener(R.id.ll_delete)
                .addOnClickListener(R.id.fl_delete);
        if (isDelete) {
            helper.getView(R.id.fl_delete).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.fl_delete).setVisibility(View.GONE);

        }

    }

    public void alterDelete(boolean isDelete) {
        this.isDelete = isDelete;
        notifyDataSetChanged();
    }
}
