/*
 * Renders an editable long post as a RecyclerView list of ContentBody blocks, choosing a layout
 * for each block from its type string. Text blocks bind to an EditText and image blocks to a
 * scaled ImageView. Edits flow back into the list given to the constructor. Focusing a text block
 * stores its index in the shared position field and attaches the one shared TextWatcher, which
 * writes each change into that entry, and losing focus detaches it. Move-up, move-down and delete
 * views in each row are registered as child clicks for the adapter's item-child click handling.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.util.im.ScreenUtil;

import java.util.List;

public class PublishLongTextAdapter extends BaseQuickAdapter<ContentBody, BaseViewHolder> {

    private List<ContentBody> data;

    public PublishLongTextAdapter(@Nullable List<ContentBody> data) {
        super(data);
        // Keeps a reference to the list given in so the TextWatcher can write edited text straight
        // into those entries.
        this.data = data;
        setMultiTypeDelegate(new MultiTypeDelegate<ContentBody>() {
            @Override
            protected int getItemType(ContentBody item) {
                // Maps "img" to 2, "text" to 1 and "cover" to 3. Any other type string falls back
                // to the text layout, so an unknown block renders as an editable text row.
                switch (item.getType()) {
                    case "img":
                        return 2;
                    case "text":
                        return 1;
                    case "cover":
                        return 3;
                    default:
                        return 1;
                }
            }
        });

        getMultiTypeDelegate().registerItemType(1, R.layout.publish_longtext_text_item)
                .registerItemType(2, R.layout.publish_longtext_img_item)
                .registerItemType(3, R.layout.publish_longtext_cover_item);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Writes to whichever entry position currently names. Only the focused EditText has
            // this watcher attached, so one instance serves all text rows.
            data.get(position).setText(editable.toString());
        }
    };
    private int position;

    @Override
    protected void convert(BaseViewHolder helper, ContentBody item) {
        helper.addOnClickListener(R.id.tv_move_up)
                .addOnClickListener(R.id.tv_move_down)
                .addOnClickListener(R.id.tv_delete);
        // Type 3 rows get only the three child click registrations above; no branch binds their
        // content.
        switch (helper.getItemViewType()) {
            case 1:
                EditText editText = helper.getView(R.id.et_publish);
                editText.setText(item.getText());
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The index is one less than the holder's adapter position, so a row at
                        // adapter position 3 writes to entry 2. It is set before the watcher is
                        // attached, so the first change goes to that entry.
                        position = helper.getAdapterPosition() - 1;
                        if (hasFocus) {
                            editText.addTextChangedListener(textWatcher);
                        } else {
                            editText.removeTextChangedListener(textWatcher);
                        }
                    }
                });
                break;
            case 2:
                ImageView imageView = helper.getView(R.id.iv_publish_img);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // The width is the screen width minus 48 px, and the height keeps the block's
                // aspect ratio. A 1080 px screen and an 800x600 image give width 1032 and height
                // 1032 / 800.0 * 600 = 774. Parsing the width as a double keeps the division from
                // truncating.
                layoutParams.width = ScreenUtil.screenWidth - 48;
                layoutParams.height = (int) (layoutParams.width / Double.parseDouble("" + item.getWidth()) * item.getHeight());
                imageView.setLayoutParams(layoutParams);
                Glide.with(helper.getView(R.id.iv_publish_img)).load(item.getPath()).into(imageView);
                break;
        }

    }
}
