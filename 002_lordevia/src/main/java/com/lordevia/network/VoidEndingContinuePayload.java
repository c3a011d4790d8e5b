/*
 * Custom network payload with no fields, identified by lordevia:void_ending_continue. Its arrival
 * alone is the signal.
 */
package com.lordevia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record VoidEndingContinuePayload() implements CustomPacketPayload {

    public static final Type<VoidEndingContinuePayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("lordevia", "void_ending_continue")
    );

    /**
     * The encoder writes nothing and the decoder reads nothing, so the body is empty. Every
     * decoded instance equals any other, since the record has no components.
     */
    public static final StreamCodec<FriendlyByteBuf, VoidEndingContinuePayload> CODEC = StreamCodec.of(
        (buf, payload) -> {
        },
        buf -> new VoidEndingContinuePayload()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
