// Stand-in for ShareSDK (not served; Mob ships from its own repository): written from the app's calls.
// Sharing goes through the platform's client app. When that app is installed the share is handed to it
// (ACTION_SEND); when it is not, the listener hears the client-not-exist error the app already handles.
package cn.sharesdk.framework;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_SHARE = 9;
    private PlatformActionListener listener;

    public abstract String getName();

    protected abstract String clientPackage();

    protected abstract Throwable clientMissing();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        Application app = currentApplication();
        boolean installed = false;
        if (app != null) {
            try {
                app.getPackageManager().getPackageInfo(clientPackage(), 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (!installed) {
            if (listener != null) listener.onError(this, ACTION_SHARE, clientMissing());
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{params.title, params.text, params.url != null ? params.url : params.titleUrl}) {
            if (part != null) text.append(text.length() > 0 ? "\n" : "").append(part);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(clientPackage()).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.title).putExtra(Intent.EXTRA_TEXT, text.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            app.startActivity(send);
            if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        } catch (RuntimeException e) {
            if (listener != null) listener.onError(this, ACTION_SHARE, e);
        }
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static class ShareParams {
        String title, titleUrl, text, url, imageUrl, site, siteUrl;
        int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
