/*
 * Carries one message string and is the response body type that
 * FriendsPresenter.cancelFocusFriends receives.
 */
package com.quanonor.bsuw.home.model;

public class CancelFocusResultsBean {
    String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
