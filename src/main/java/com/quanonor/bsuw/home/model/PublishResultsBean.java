/*
 * Result holder that EnvelopesPresenter.sendRed receives as its response body type, carrying
 * message, tran_no and red_id strings, each of which reads back null until its setter runs.
 */
package com.quanonor.bsuw.home.model;

public class PublishResultsBean {
    private String message;
    private String tran_no;
    private String red_id;

    public String getTran_no() {
        return tran_no;
    }

    public void setTran_no(String tran_no) {
        this.tran_no = tran_no;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRed_id() {
        return red_id;
    }

    public void setRed_id(String red_id) {
        this.red_id = red_id;
    }
}
