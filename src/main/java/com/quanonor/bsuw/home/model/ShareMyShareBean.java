/*
 * Holds the same two string fields as SaveAnewRedactResultsBean, message and moment_id, with plain
 * accessors and no checks; unset fields read back null.
 */
package com.quanonor.bsuw.home.model;

public class ShareMyShareBean {
    private String message;
    private String moment_id;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }
}
