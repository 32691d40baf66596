/*
 * Renders an article body as a list of typed blocks: text, image and url. The delegate maps the
 * block's type string to 1, 2 or 3 and treats unknown strings as text. The url blocks reuse the
 * text layout. Image blocks are sized to the screen width minus 48 pixels and keep the source's
 * aspect ratio.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.im.ScreenUtil;

import java.util.List;

public class ArticleContentAdapter extends BaseQuickAdapter<ContentBody, BaseViewHolder> {
    public ArticleContentAdapter(@Nullable List<ContentBody> data) {
        super(data);
        setMultiTypeDelegate(new MultiTypeDelegate<ContentBody>() {
            @Override
            protected int getItemType(ContentBody contentBody) {
                // A switch on a String throws NullPointerException when the type is null.
                switch (contentBody.getType()) {
                    case "text":
                        return 1;
                    case "img":
                        return 2;
                    case "url":
                        return 3;
                    default:
                        return 1;
                }


            }
        });

        getMultiTypeDelegate()
                .registerItemType(1, R.layout.article_text_item)
                .registerItemType(2, R.layout.article_img_item)
                .registerItemType(3, R.layout.article_text_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContentBody item) {
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tv_content, item.getText());
                Log.e(TAG, "convert: " + item.getText());
                break;
            case 2:
                // Blocks whose path is null or the marker local are not resized or loaded and get
                // no click listener.
                if (item.getPath() != null && !item.getPath().equals("local")) {
                    ImageView img = helper.getView(R.id.riv_content);
                    ViewGroup.LayoutParams viewGroup = img.getLayoutParams();

                    // For example, a 1080-pixel-wide screen gives 1032.
                    int width = ScreenUtil.screenWidth - 48;

                    Log.e(TAG, "width =  " + width);

                    viewGroup.width = width;

                    // With a known width, the height scales by the target width divided by the
                    // source width. A 2064 x 1000 source on that screen gives a ratio of 0.5 and a
                    // height of 500. Without a width the image is square. The width is parsed from
                    // its string form, so it must be numeric.
                    if (item.getWidth() != null) {
                        double ratio = width / Double.parseDouble(item.getWidth() + "");
                        viewGroup.height = (int) (ratio * item.getHeight());
                    } else viewGroup.height = width;
                    img.setLayoutParams(viewGroup);
                    ImageUtils.LoadSquareImage(img, item.getPath());
                    // Image taps reach the adapter's child click listener.
                    helper.addOnClickListener(R.id.riv_content);
                }
                break;
            case 3:
                break;
        }


    }


}
