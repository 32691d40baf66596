/*
 * Binds followed-user rows with the avatar, name, level, description, a sex icon and a level
 * badge. Industry and location names are looked up in maps loaded from CacheUtils under "industry"
 * and "city" when the adapter is created. The item's ids are the keys into these maps, and a
 * missing entry shows "未设置".
 */
package com.quanonor.bsuw.V3home.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.AttentionListBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;
import java.util.Map;

public class MyAttentionAdapter extends BaseQuickAdapter<AttentionListBean.DataBean, BaseViewHolder> {
    private Map<Integer, String> map;
    private Map<Integer, String> cityMap;

    public MyAttentionAdapter(int layoutResId, @Nullable List<AttentionListBean.DataBean> data) {
        super(layoutResId, data);
        // Both maps are read once in the constructor, so cache changes made after creation do not
        // reach this adapter. The casts are unchecked.
        map = (Map<Integer, String>) CacheUtils.getInstance().loadCache("industry");
        cityMap = (Map<Integer, String>) CacheUtils.getInstance().loadCache("city");

    }

    @Override
    protected void convert(BaseViewHolder helper, AttentionListBean.DataBean item) {
        ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.civ_attention_head), item.getAvatar());
        helper.setText(R.id.tv_attention_name, item.getUsername()).setText(R.id.tv_token, "" + item.getLevel())
                .setText(R.id.tv_desc, item.getDesc());
        ImageView view = helper.getView(R.id.iv_attention_sex);
        // Only "man" and "woman" show an icon. Any other value hides the view, so a recycled row
        // does not keep an old icon.
        if (item.getSex().equals("man")) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.mipmap.man);
        } else if (item.getSex().equals("woman")) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.mipmap.woman);
        } else {
            view.setVisibility(View.GONE);
        }
        // The level ranges are up to 1000, 1001 to 2000, and above 2000. The three checks cover
        // every int, so the badge is always set.
        if (item.getLevel() <= 1000) {
            ((ImageView) helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_below_1000_small);
        } else if (item.getLevel() > 1000 && item.getLevel() <= 2000) {
            ((ImageView) helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_below_2000_small);
        } else if (item.getLevel() > 2000) {
            ((ImageView) helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_above_2000_small);
        }
        // A key with no entry returns null and gets the fallback text, so an industry id missing
        // from the map shows "未设置".
        if (map.get(item.getIndustry()) == null) {
            helper.setText(R.id.tv_industry, "未设置");
        } else {
            helper.setText(R.id.tv_industry, map.get(item.getIndustry()));
        }
        if (cityMap.get(item.getLocation()) == null) {
            helper.setText(R.id.tv_location, "未设置");
        } else {
            helper.setText(R.id.tv_location, cityMap.get(item.getLocation()));
        }
    }
}
