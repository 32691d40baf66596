package com.quanonor.bsuw.home.model.upBean;

import com.quanonor.bsuw.home.model.RedactBean;

import java.io.Serializable;
import java.util.List;

public class UpAdvisoryJsonBean implements Serializable {

    private String title;
    private String description;
    private String type;
    private String uuid;
    private List<RedactBean> content;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setContent(List<RedactBean> content) {
        this.content = content;
    }
}
