/*
 * Input-panel entry with an emergency icon and label; clicking it does nothing.
 */
package com.quanonor.bsuw.home.im.action;

import com.quanonor.bsuw.R;

/**
 * 加急
 */
public class EmergencyAction extends BaseAction {
    public EmergencyAction() {
        super(R.mipmap.emergency, R.string.input_panel_emergency);
    }

    @Override
    public void onClick() {
    }

}
