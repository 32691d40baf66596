package com.quanonor.bsuw.home.model;

import java.io.Serializable;

public class PayPublishV4ResultsBean implements Serializable {

    private String order_id;
    private String tran_no;

    public String getOrder_id() {
        return order_id;
    }

    public String getTran_no() {
        return tran_no;
    }
}
