/*
 * Binds shop comments to rows showing the author's name and avatar, the time, the text and a grid
 * of attached images. When a comment has images, a new NineImgsListAdapter is built on every bind.
 * Its tap callback opens ShopShowBigImageActivity with the whole image list and the tapped index.
 * The Context passed to the constructor is kept only to start that activity.
 */
package com.quanonor.bsuw.home.adapter2;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.view.MyGridView;
import com.quanonor.bsuw.home.adapter.NineImgsListAdapter;
import com.quanonor.bsuw.home.model.GetLiuYanBean;
import com.quanonor.bsuw.home.view.ShopShowBigImageActivity;
import com.quanonor.bsuw.util.ImageUtils;

import java.io.Serializable;
import java.util.List;

public class ShopCommentAdapter extends BaseQuickAdapter<GetLiuYanBean.Data, BaseViewHolder> {
    private Context context;
    public ShopCommentAdapter(int layoutResId, @Nullable List<GetLiuYanBean.Data> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetLiuYanBean.Data item) {
        helper.setText(R.id.tv_name, item.getUser().getUsername())
                .setText(R.id.tv_time, item.getCreated_at())
                .setText(R.id.tv_content, item.getText());
        ImageUtils.LoadImage(helper.<ImageView>getView(R.id.civ_head), item.getUser().getAvatar());

        // A null list clears the grid adapter in the else branch, so a recycled row does not keep
        // the images of an earlier comment.
        if (item.getImgs() != null) {
            NineImgsListAdapter imgAdapter = new NineImgsListAdapter(item.getImgs());
            imgAdapter.setListener(new NineImgsListAdapter.OnListenerImageListener() {
                @Override
                public void detailsImage(int position) {
                    Intent intent = new Intent(context, ShopShowBigImageActivity.class);
                    // The list is cast to Serializable to go into the extra "url", so its runtime
                    // type must be serializable or the cast throws. The tapped grid index goes
                    // under "position", with "isRemove" set to false.
                    intent.putExtra("url", (Serializable) item.getImgs());
                    intent.putExtra("isRemove", false);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
            ((MyGridView) helper.<MyGridView>getView(R.id.mgv_content)).setAdapter(imgAdapter);
        } else {
            ((MyGridView) helper.<MyGridView>getView(R.id.mgv_content)).setAdapter(null);
        }
    }

}
