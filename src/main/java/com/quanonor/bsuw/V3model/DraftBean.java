package com.quanonor.bsuw.V3model;

import com.quanonor.bsuw.V3model.basebean.ContentBody;

import java.io.Serializable;
import java.util.List;

public class DraftBean implements Serializable {

    private String type;
    private boolean covers;
    private String title;
    private List<ContentBody> contents;

    public DraftBean(String type, boolean covers, String title, List<ContentBody> contents) {
        this.type = type;
        this.covers = covers;
        this.title = title;
        this.contents = contents;
    }

    public String getType() {
        return type;
    }

    public boolean isCovers() {
        return covers;
    }

    public String getTitle() {
        return title;
    }

    public List<ContentBody> getContents() {
        return contents;
    }
}
