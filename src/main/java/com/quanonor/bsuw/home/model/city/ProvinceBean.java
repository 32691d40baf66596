package com.quanonor.bsuw.home.model.city;

import java.io.Serializable;

public class ProvinceBean implements Serializable {

    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
