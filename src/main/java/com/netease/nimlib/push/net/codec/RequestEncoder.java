/*
 * Turns outgoing messages into byte buffers for the push channel. Structured requests and
 * inter-process packets are each reduced to a header-plus-body Request.Frame and packed by the
 * shared RequestChannel, and any other type is rejected with an EncodeException.
 */
package com.netease.nimlib.push.net.codec;

import com.netease.nimlib.biz.request.Request;
import com.netease.nimlib.ipc.message.IpcPacket;
import com.netease.nimlib.net.channel.codec.EncodeException;
import com.netease.nimlib.net.channel.codec.MessageEncoder;
import com.netease.nimlib.push.net.RequestChannel;

import java.nio.ByteBuffer;

/**
 * 结构化请求数据
 */
public class RequestEncoder extends MessageEncoder<Object> {

    RequestChannel channel;

    public RequestEncoder(RequestChannel channel) {
        // Registering for Object.class lets every message reach encode, so the instanceof checks
        // below decide what is accepted.
        super(Object.class);
        this.channel = channel;
    }

    @Override
    protected ByteBuffer encode(Object msg) throws Exception {

        // 结构化请求数据
        if (msg instanceof Request) {
            Request request = (Request) msg;
            return channel.pack(new Request.Frame(request.getHeader(), request.getPack().getData())).getByteBuffer();
        }

        // 进程间通信请求
        if (msg instanceof IpcPacket) {
            IpcPacket request = (IpcPacket) msg;
            return channel.pack(new Request.Frame(request.getPacketHeader(), request.getPacketBody())).getByteBuffer();
        }

        // Any message that is neither a Request nor an IpcPacket fails encoding instead of being
        // sent.
        throw new EncodeException("unsupport request type: " + msg.getClass().getName());
    }
}
