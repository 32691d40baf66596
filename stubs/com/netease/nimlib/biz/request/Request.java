// Stand-in for NetEase NIM SDK internals (not served), only what the project's RequestEncoder override names.
package com.netease.nimlib.biz.request;

import java.nio.ByteBuffer;

/** A structured request: a header and a packed body. */
public abstract class Request {
    public abstract Object getHeader();

    public abstract Pack getPack();

    public static class Pack {
        private final ByteBuffer data;

        public Pack(ByteBuffer data) {
            this.data = data;
        }

        public ByteBuffer getData() {
            return data;
        }
    }

    /** Header and body ready to be packed onto the channel. */
    public static class Frame {
        public final Object header;
        public final ByteBuffer body;

        public Frame(Object header, ByteBuffer body) {
            this.header = header;
            this.body = body;
        }
    }
}
