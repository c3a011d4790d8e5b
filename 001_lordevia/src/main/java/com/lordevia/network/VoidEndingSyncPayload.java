/*
 * Network payload carrying one boolean active flag, identified as lordevia:void_ending_sync. It
 * has the same shape as ProneSyncPayload but its own id.
 */
package com.lordevia.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record VoidEndingSyncPayload(boolean active) implements class_8710 {
    public static final class_8710.class_9154<VoidEndingSyncPayload> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("lordevia", "void_ending_sync")
    );

    /**
     * Writes the flag and reads it back with readBoolean, so exactly one value round-trips per
     * packet in the same order.
     */
    public static final class_9139<class_2540, VoidEndingSyncPayload> CODEC = class_9139.method_56437(
            (class_2540 buf, VoidEndingSyncPayload payload) -> buf.method_52964(payload.active()),
            buf -> new VoidEndingSyncPayload(buf.readBoolean())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
