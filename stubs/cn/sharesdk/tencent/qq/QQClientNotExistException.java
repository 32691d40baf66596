// Stand-in for ShareSDK (not served; Mob ships from its own repository): written from the app's calls.
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Exception {
    public QQClientNotExistException() {
        super("QQ client (com.tencent.mobileqq) is not installed");
    }
}
