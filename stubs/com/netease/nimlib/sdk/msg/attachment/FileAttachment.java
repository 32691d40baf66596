// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** A file kept on this device: its url is the file:// form of the path once sent. */
public class FileAttachment implements MsgAttachment {
    private final String path;
    private final long size;
    private final String displayName;
    private String url;

    public FileAttachment(File file, String displayName) {
        this.path = file.getAbsolutePath();
        this.size = file.length();
        this.displayName = displayName == null || displayName.isEmpty() ? file.getName() : displayName;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public String getDisplayName() {
        return displayName;
    }

    protected JSONObject json(boolean send) throws JSONException {
        JSONObject json = new JSONObject().put("url", url).put("size", size).put("name", displayName);
        return send ? json : json.put("path", path);
    }

    @Override
    public String toJson(boolean send) {
        try {
            return json(send).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
