package com.quanonor.bsuw.home.im.listener;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 不带下划线的可点击文字
 */
public abstract class NoUnderClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // super sets the link colour and turns the underline on. Only the underline is switched
        // off afterwards, so the colour stays.
        ds.setUnderlineText(false);
    }
}
