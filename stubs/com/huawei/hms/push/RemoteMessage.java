// Stand-in for Huawei HMS push (not served): written from the app's calls. The app only names this type,
// as the parameter of HWPushService.onMessageReceived; no push service reaches this machine.
package com.huawei.hms.push;

public class RemoteMessage {
}
