package com.quanonor.bsuw.V3model.eventBean;

public class IsOperate {

    private boolean delete;

    public IsOperate(boolean delete) {
        this.delete = delete;
    }

    public boolean isDelete() {
        return delete;
    }
}
