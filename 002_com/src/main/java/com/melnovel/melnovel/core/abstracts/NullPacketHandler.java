/*
 * No-op PacketHandler that never asks for a response and answers every packet, null included, with
 * an empty array.
 */
package com.melnovel.melnovel.core.abstracts;

public final class NullPacketHandler extends PacketHandler {
    @Override
    public boolean needsResponse() {
        return false;
    }

    @Override
    public byte[] handle(byte[] packet) {
        return new byte[0];
    }
}
