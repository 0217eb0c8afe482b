/*
 * Base for packet handlers; DEFAULT holds one shared NullPacketHandler to use when nothing needs
 * handling.
 */
package com.melnovel.melnovel.core.abstracts;

public abstract class PacketHandler {

    public static final NullPacketHandler DEFAULT = new NullPacketHandler();

    public abstract boolean needsResponse();

    public abstract byte[] handle(final byte[] packet);
}
