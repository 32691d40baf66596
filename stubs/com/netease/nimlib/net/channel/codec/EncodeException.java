// Stand-in for NetEase NIM SDK internals (not served), only what the project's RequestEncoder override names.
package com.netease.nimlib.net.channel.codec;

public class EncodeException extends Exception {
    public EncodeException(String message) {
        super(message);
    }
}
