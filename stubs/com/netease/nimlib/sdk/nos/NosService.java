// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

/** Uploads keep a copy of the file under the SDK storage dir and answer its file:// URL. */
public class NosService {
    public AbortableFuture<String> upload(File file, String mimeType) {
        try {
            File kept = new File(NIMClient.storageDir("nos"), UUID.randomUUID() + "-" + file.getName());
            Files.copy(file.toPath(), kept.toPath());
            return NIMClient.ok("file://" + kept.getAbsolutePath());
        } catch (IOException e) {
            return NIMClient.error(e);
        }
    }
}
