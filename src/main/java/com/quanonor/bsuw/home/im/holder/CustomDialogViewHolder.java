/*
 * Binds one list item onto a single TextView from the inflated layout. Only a Pair of text and
 * color resource id is shown; any other item leaves the view as it was.
 */
package com.quanonor.bsuw.home.im.holder;

import android.util.Pair;
import android.widget.TextView;

import com.quanonor.bsuw.R;

public class CustomDialogViewHolder extends TViewHolder {

    private TextView itemView;

    @Override
    protected void inflate() {
        itemView = (TextView) view.findViewById(R.id.custom_dialog_text_view);
    }

    @Override
    public void refresh(Object item) {
        if (item instanceof Pair) {
            Pair<CharSequence, Integer> menuData = (Pair<CharSequence, Integer>) item;
            itemView.setText(menuData.first);
            // The Pair's second value is a color resource id, resolved through the context, not a
            // raw color.
            itemView.setTextColor(context.getResources().getColor(menuData.second));
        }
    }

    @Override
    protected int getResId() {
        return R.layout.nim_custom_dialog_list_item;
    }
}
