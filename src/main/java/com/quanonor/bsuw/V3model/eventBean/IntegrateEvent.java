package com.quanonor.bsuw.V3model.eventBean;

public class IntegrateEvent {

    private String type;

    public IntegrateEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static IntegrateEvent getInstance(String type) {
        return new IntegrateEvent(type);
    }
}
