package com.quanonor.bsuw.home.im.holder;

import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.activity.ShowLocationMapActivity;
import com.quanonor.bsuw.home.im.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * 位置消息：点击在地图上查看
 */
public class MsgViewHolderLocation extends MsgViewHolderBase {

    private TextView addressView;

    public MsgViewHolderLocation(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_location;
    }

    @Override
    protected void inflateContentView() {
        addressView = findViewById(R.id.message_item_location_address);
    }

    @Override
    protected void bindContentView() {
        addressView.setText(((LocationAttachment) message.getAttachment()).getAddress());
    }

    @Override
    protected void onItemClick() {
        LocationAttachment location = (LocationAttachment) message.getAttachment();
        ShowLocationMapActivity.ShowLocationMapActivityStart(context, location.getLatitude(), location.getLongitude(),
                location.getAddress());
    }
}
