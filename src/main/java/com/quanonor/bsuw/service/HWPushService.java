/*
 * Receives Huawei push callbacks through the NIM mixed-push service base class. Each override only
 * writes a log line under the class's simple name and does not call the superclass method, so
 * nothing is forwarded or stored here.
 */
package com.quanonor.bsuw.service;

import android.util.Log;

import com.huawei.hms.push.RemoteMessage;
import com.netease.nimlib.sdk.mixpush.HWPushMessageService;

public class HWPushService extends HWPushMessageService {
    private static final String TAG = HWPushService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        Log.i(TAG, " onNewToken, token=" + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, " onMessageReceived");
    }


    @Override
    public void onMessageSent(String msgId) {
        Log.i(TAG, " onMessageSent");
    }

    @Override
    public void onDeletedMessages() {
        Log.i(TAG, " onDeletedMessages");
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        // Logged at error level with the exception attached, so its stack trace appears next to
        // the failed message id.
        Log.e(TAG, " onSendError, " + msgId, exception);
    }


}
