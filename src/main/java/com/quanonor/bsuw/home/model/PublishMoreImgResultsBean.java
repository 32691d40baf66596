package com.quanonor.bsuw.home.model;

import java.io.Serializable;

public class PublishMoreImgResultsBean implements Serializable {

    private String order_id;
    private String moment_id;

    public String getOrder_id() {
        return order_id;
    }

    public String getMoment_id() {
        return moment_id;
    }
}
