package com.quanonor.bsuw.V3model.eventBean;

public class IsOpenBean {

    private boolean open;

    public IsOpenBean(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }
}
