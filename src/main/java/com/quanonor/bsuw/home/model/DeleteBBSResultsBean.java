package com.quanonor.bsuw.home.model;

import java.io.Serializable;

public class DeleteBBSResultsBean implements Serializable {
}
