package com.quanonor.bsuw.V3model.basebean;

import java.io.Serializable;

public class RedactContentBody implements Serializable {

    private String type;
    private String text;
    private String uri;
    private String path;
    private Integer width;
    private Integer height;

    public RedactContentBody(String type, String uri, Integer width, Integer height) {
        this.type = type;
        this.uri = uri;
        this.width = width;
        this.height = height;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }
}
