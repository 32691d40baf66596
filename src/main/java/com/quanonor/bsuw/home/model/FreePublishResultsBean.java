/*
 * Result holder with a message and a tran_no string, each reading back null until its setter runs;
 * only the default constructor exists.
 */
package com.quanonor.bsuw.home.model;

public class FreePublishResultsBean {
    private String message;
    private String tran_no;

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


}
