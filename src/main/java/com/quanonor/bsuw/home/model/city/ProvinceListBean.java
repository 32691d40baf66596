package com.quanonor.bsuw.home.model.city;

import java.io.Serializable;

public class ProvinceListBean implements Serializable {
}
