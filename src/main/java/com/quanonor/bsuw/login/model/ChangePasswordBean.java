package com.quanonor.bsuw.login.model;

import java.io.Serializable;

public class ChangePasswordBean implements Serializable {
}
