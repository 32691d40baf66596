package com.quanonor.bsuw.home.model.upBean;

import com.quanonor.bsuw.home.model.RedactBean;

import java.io.Serializable;
import java.util.List;

public class UpMyNoteJsonBean implements Serializable {

    private String moment_id;
    private String moment_type;
    private String type;
    private String title;
    private String whitelist;
    private String blacklist;
    private List<RedactBean> content;

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }

    public void setMoment_type(String moment_type) {
        this.moment_type = moment_type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWhitelist(String whitelist) {
        this.whitelist = whitelist;
    }

    public void setBlacklist(String blacklist) {
        this.blacklist = blacklist;
    }

    public void setContent(List<RedactBean> content) {
        this.content = content;
    }
}
