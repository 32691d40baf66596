/*
 * Holds a list of RoleList entries behind a plain getter and setter; the list stays null until
 * setMessagesList runs.
 */
package com.quanonor.bsuw.home.model.AIBean;

import java.util.List;

public class JsonAiBean {

    private List<RoleList> messagesList;

    public List<RoleList> getMessagesList() {
        return messagesList;
    }

    public void setMessagesList(List<RoleList> messagesList) {
        this.messagesList = messagesList;
    }
}
