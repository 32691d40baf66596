/*
 * Callback contract that passes one untyped result object to its implementer.
 */
package com.quanonor.bsuw.callback;

public interface MyCallBackParam {

    public void callback(Object data);
}
