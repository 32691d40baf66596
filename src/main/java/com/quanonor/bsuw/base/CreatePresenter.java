/*
 * Runtime-retained annotation naming a BasePresenter subclass; @Inherited extends it to subclasses
 * of an annotated class.
 */
package com.quanonor.bsuw.base;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface CreatePresenter {


    Class<? extends BasePresenter> value();
}
