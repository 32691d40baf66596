// Stand-in for NetEase NIM SDK internals (not served), only what the project's RequestEncoder override names.
package com.netease.nimlib.push.net;

import com.netease.nimlib.biz.request.Request;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * 请求通道：把一帧（头 + 包体）打成带长度前缀的字节：[总长 int][头长 short][头][包体]
 */
public class RequestChannel {

    public Packet pack(Request.Frame frame) {
        byte[] header = bytes(frame.header);
        ByteBuffer body = frame.body == null ? ByteBuffer.allocate(0) : frame.body.duplicate();
        ByteBuffer out = ByteBuffer.allocate(4 + 2 + header.length + body.remaining());
        out.putInt(2 + header.length + body.remaining());
        out.putShort((short) header.length);
        out.put(header);
        out.put(body);
        out.flip();
        return new Packet(out);
    }

    private static byte[] bytes(Object header) {
        if (header instanceof ByteBuffer) {
            ByteBuffer b = ((ByteBuffer) header).duplicate();
            byte[] a = new byte[b.remaining()];
            b.get(a);
            return a;
        }
        return header == null ? new byte[0] : String.valueOf(header).getBytes(StandardCharsets.UTF_8);
    }

    public static class Packet {
        private final ByteBuffer buffer;

        Packet(ByteBuffer buffer) {
            this.buffer = buffer;
        }

        public ByteBuffer getByteBuffer() {
            return buffer;
        }
    }
}
