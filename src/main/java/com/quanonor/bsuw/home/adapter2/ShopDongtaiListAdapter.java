/*
 * Shows a shop's news entries in a list whose row layout depends on how many images each entry
 * has. A MultiTypeDelegate maps each entry to type 0 (no images), 1 (one image) or 6 (two or
 * more), and a layout is registered for each type. Types 0 and 1 share one layout. convert
 * switches on the holder's view type to fill the text and then hide the image, load the single
 * image, or fill a grid that opens ShopShowBigImageActivity on tap.
 */
package com.quanonor.bsuw.home.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.view.MyGridView;
import com.quanonor.bsuw.home.adapter.NineImgsListAdapter;
import com.quanonor.bsuw.home.model.ImgBean;
import com.quanonor.bsuw.home.model.ShopDetailsBean;
import com.quanonor.bsuw.home.view.ShopShowBigImageActivity;
import com.quanonor.bsuw.util.ImageUtils;

import java.io.Serializable;
import java.util.List;

public class ShopDongtaiListAdapter extends BaseQuickAdapter<ShopDetailsBean.Data.News.newsData, BaseViewHolder> {

    /**
     * Used only to start the image viewer from grid taps in type-6 rows.
     */
    Context context;


    public ShopDongtaiListAdapter(List<ShopDetailsBean.Data.News.newsData> data,Context mcontext) {
        super(data);
        this.context = mcontext;
        setMultiTypeDelegate(new MultiTypeDelegate<ShopDetailsBean.Data.News.newsData>() {
            @Override
            protected int getItemType(ShopDetailsBean.Data.News.newsData entity) {
                // layout type depends on how many images the entry has
                if (entity.getImgs() == null || entity.getImgs().size() == 0) {
                    return 0;
                }else if (entity.getImgs().size() >= 2) {
                    return 6;
                }else {
                    return 1;
                }
            }
        });

        //绑定 layout 与 type
        getMultiTypeDelegate()
                .registerItemType(1, R.layout.shop_dongtai_img_item)
                .registerItemType(6, R.layout.shop_dongtai_imgs_item)
                .registerItemType(0, R.layout.shop_dongtai_img_item);
    }


    @Override
    protected void convert(BaseViewHolder helper, ShopDetailsBean.Data.News.newsData item) {



        // Only 0, 1 and 6 reach this switch, since getItemType returns no other value.
        switch (helper.getItemViewType()) {
            // Type 0 uses the single-image layout, so the image view is hidden here. RecyclerView
            // reuses holders only within one view type, so a type-1 row never gets a holder with
            // this image hidden.
            case 0:
                helper.setText(R.id.dongtai_content,item.getText());
                helper.getView(R.id.dongtai_img).setVisibility(View.GONE);
                break;
            // The image is registered for child clicks, so taps go to the adapter's child click
            // listener and no viewer is opened here. get(0) is cast to ImgBean, so the list must
            // hold ImgBean entries.
            case 1:
                helper.setText(R.id.dongtai_content,item.getText()).addOnClickListener(R.id.dongtai_img);
                ImageUtils.LoadImage(helper.<ImageView>getView(R.id.dongtai_img), ((ImgBean) item.getImgs().get(0)).getUrl());
                break;

            case 6:
                helper.setText(R.id.dongtai_content,item.getText());
                // A new grid adapter is made on every bind. Its callback captures this row's item,
                // so a tap opens that row's image list at the tapped index.
                NineImgsListAdapter imgAdapter = new NineImgsListAdapter(item.getImgs());
                imgAdapter.setListener(new NineImgsListAdapter.OnListenerImageListener() {
                    @Override
                    public void detailsImage(int position) {

                        Intent intent = new Intent(context, ShopShowBigImageActivity.class);
                        intent.putExtra("url", (Serializable) item.getImgs());
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                });

                ((MyGridView) helper.<MyGridView>getView(R.id.dongtai_imgs)).setAdapter(imgAdapter);
                break;
        }
    }
}
