// Stand-in for Minecraft 26.1: the bytes of one packet.
package net.minecraft.network;

import java.nio.ByteBuffer;

public class FriendlyByteBuf {
    private static final int MAX_PACKET_BYTES = 1024;

    /**
     * Fixed at 1024 bytes, while Minecraft's buffer grows as written.
     */
    private final ByteBuffer bytes = ByteBuffer.allocate(MAX_PACKET_BYTES);
    private int readerIndex;

    public FriendlyByteBuf writeBoolean(boolean value) {
        bytes.put((byte) (value ? 1 : 0));
        return this;
    }

    public boolean readBoolean() {
        if (readerIndex >= bytes.position()) {
            throw new IndexOutOfBoundsException("Read past the end of the packet");
        }
        return bytes.get(readerIndex++) != 0;
    }
}
