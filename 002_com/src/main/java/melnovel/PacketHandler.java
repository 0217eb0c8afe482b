package melnovel;

public abstract class PacketHandler {

    /**
     * One shared instance, usable wherever no packet handling is wanted.
     */
    public static final NullPacketHandler NULL_HANDLER = new NullPacketHandler();

    public abstract boolean needsResponse();

    public abstract byte[] handle(final byte[] packet);
}
