/*
 * Supplies a reusable transformer that subscribes upstream on the IO scheduler and delivers items
 * on Android's main thread.
 */
package com.quanonor.bsuw.api;

import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ApiUtils {

    public static <T> FlowableTransformer<T, T> getScheduler() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
