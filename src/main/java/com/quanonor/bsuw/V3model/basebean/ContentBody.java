package com.quanonor.bsuw.V3model.basebean;

import java.io.Serializable;

public class ContentBody implements Serializable {

    private String type;
    private String text;
    private String path;
    private String url;
    private Integer width;
    private Integer height;

    public ContentBody() {
    }

    public ContentBody(String type, String path, Integer width, Integer height) {
        this.type = type;
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
