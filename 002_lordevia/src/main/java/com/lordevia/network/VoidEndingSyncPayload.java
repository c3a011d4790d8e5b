/*
 * Custom network payload carrying one boolean under the lordevia:void_ending_sync id, with the
 * TYPE and codec needed to register it.
 */
package com.lordevia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record VoidEndingSyncPayload(boolean active) implements CustomPacketPayload {

    public static final Type<VoidEndingSyncPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("lordevia", "void_ending_sync")
    );

    /**
     * Writes and reads exactly one boolean. Example: a payload with active true is written as one
     * boolean and decodes back to a payload with active true.
     */
    public static final StreamCodec<FriendlyByteBuf, VoidEndingSyncPayload> CODEC = StreamCodec.of(
        (buf, payload) -> buf.writeBoolean(payload.active()),
        buf -> new VoidEndingSyncPayload(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
