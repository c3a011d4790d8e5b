/*
 * Custom network payload carrying a single boolean that tells whether prone is active, registered
 * under the lordevia:prone_sync id.
 */
package com.lordevia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProneSyncPayload(boolean active) implements CustomPacketPayload {

    public static final Type<ProneSyncPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("lordevia", "prone_sync")
    );

    /**
     * The wire format is one boolean. The writer and reader must stay in step, so adding a field
     * means changing both lambdas together.
     */
    public static final StreamCodec<FriendlyByteBuf, ProneSyncPayload> CODEC = StreamCodec.of(
        (buf, payload) -> buf.writeBoolean(payload.active()),
        buf -> new ProneSyncPayload(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
