/*
 * Base RxJava subscriber whose completion callback does nothing, leaving onNext and onError to
 * subclasses.
 */
package com.quanonor.bsuw.api;

import io.reactivex.subscribers.ResourceSubscriber;

public abstract class ApiSubscriber<T> extends ResourceSubscriber<T> {

    @Override
    public void onComplete() {
    }

}
