package com.quanonor.bsuw.home.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.model.ImgBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家图片大图浏览（url：图片列表，position：当前第几张）
 */
public class ShopShowBigImageActivity extends BaseActivity implements IBaseView {
    private ViewPager vpImages;
    private TextView tvIndex;
    private List<ImgBean> imgs;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_shop_show_big_image;
    }

    @Override
    public void initView() {
        vpImages = findViewById(R.id.vp_images);
        tvIndex = findViewById(R.id.tv_index);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initData(Bundle savedInstanceState) {
        imgs = (List<ImgBean>) getIntent().getSerializableExtra("url");
        if (imgs == null) {
            imgs = new ArrayList<>();
        }
        vpImages.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgs.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(ShopShowBigImageActivity.this);
                ImageUtils.LoadImage(imageView, imgs.get(position).getUrl());
                imageView.setOnClickListener(v -> finish());
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        vpImages.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tvIndex.setText((position + 1) + "/" + imgs.size());
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        vpImages.setCurrentItem(position);
        tvIndex.setText((position + 1) + "/" + imgs.size());
    }

    @Override
    public void onLoadSuccess(Object data) {

    }

    @Override
    public void onLoadFail(String msg) {

    }
}
