/*
 * Photo-album input action; it reuses PickImageAction and supplies only its icon and label.
 */
package com.quanonor.bsuw.home.im.action;

import com.quanonor.bsuw.R;

public class ImageAction extends PickImageAction {
    public ImageAction() {
        super(R.mipmap.photo_album,
                R.string.input_panel_photo);
    }
}
