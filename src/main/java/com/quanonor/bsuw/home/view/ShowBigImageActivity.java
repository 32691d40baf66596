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
import com.quanonor.bsuw.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图：icon 为一张图的地址；或 url 为图片地址列表，从第 position 张开始。点图片关闭
 */
public class ShowBigImageActivity extends BaseActivity implements IBaseView {

    private ViewPager vpImages;
    private TextView tvIndex;
    private final List<String> urls = new ArrayList<>();

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_show_big_image;
    }

    @Override
    public void initView() {
        vpImages = findViewById(R.id.vp_images);
        tvIndex = findViewById(R.id.tv_index);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String icon = getIntent().getStringExtra("icon");
        if (icon != null) {
            urls.add(icon);
        } else if (getIntent().getSerializableExtra("url") instanceof List) {
            for (Object o : (List<?>) getIntent().getSerializableExtra("url")) {
                if (o instanceof CharSequence) {
                    urls.add(o.toString());
                }
            }
        }
        vpImages.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(ShowBigImageActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageUtils.LoadImageNone(image, urls.get(position));
                image.setOnClickListener(v -> finish());
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        vpImages.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int position = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), urls.size() - 1));
        vpImages.setCurrentItem(position);
        showIndex(position);
    }

    private void showIndex(int position) {
        tvIndex.setVisibility(urls.size() > 1 ? View.VISIBLE : View.GONE);
        tvIndex.setText((position + 1) + "/" + urls.size());
    }

    @Override
    public void onLoadSuccess(Object data) {
    }

    @Override
    public void onLoadFail(String error) {
    }
}
