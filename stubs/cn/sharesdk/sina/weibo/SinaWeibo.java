// Stand-in for ShareSDK (not served; Mob ships from its own repository): written from the app's calls.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String clientPackage() {
        return "com.sina.weibo";
    }

    @Override
    protected Throwable clientMissing() {
        return new IllegalStateException("Weibo client (com.sina.weibo) is not installed");
    }
}
