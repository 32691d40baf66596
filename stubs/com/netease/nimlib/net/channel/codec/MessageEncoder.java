// Stand-in for NetEase NIM SDK internals (not served), only what the project's RequestEncoder override names.
package com.netease.nimlib.net.channel.codec;

import java.nio.ByteBuffer;

/** Turns outgoing objects of type T into bytes for the channel. */
public abstract class MessageEncoder<T> {
    protected final Class<? extends T> type;

    protected MessageEncoder(Class<? extends T> type) {
        this.type = type;
    }

    protected abstract ByteBuffer encode(T msg) throws Exception;
}
