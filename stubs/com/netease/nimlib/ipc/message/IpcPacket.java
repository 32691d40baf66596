// Stand-in for NetEase NIM SDK internals (not served), only what the project's RequestEncoder override names.
package com.netease.nimlib.ipc.message;

import java.nio.ByteBuffer;

/** A request handed over from another process, already split into header and body. */
public class IpcPacket {
    private final Object packetHeader;
    private final ByteBuffer packetBody;

    public IpcPacket(Object packetHeader, ByteBuffer packetBody) {
        this.packetHeader = packetHeader;
        this.packetBody = packetBody;
    }

    public Object getPacketHeader() {
        return packetHeader;
    }

    public ByteBuffer getPacketBody() {
        return packetBody;
    }
}
