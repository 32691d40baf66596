package com.quanonor.bsuw.V3model;

import java.io.Serializable;

public class OperateBean implements Serializable {

    public static class GiveALike implements Serializable {
    }
}
