/*
 * Sets up a Forge network channel with three messages: two server-to-client messages that carry a
 * boolean flag, and one client-to-server message with no data. register() assigns each message its
 * id from a shared counter, so both sides must register in the same order. The send helpers build
 * the matching message and deliver it to one player or to the server.
 */
package com.lordevia.network;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class NetworkHandler {
    /**
     * Parsed to an int for networkProtocolVersion; both accept checks return true, so a peer
     * reporting any version is accepted.
     */
    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = ChannelBuilder
            .named(Identifier.fromNamespaceAndPath("lordevia", "network"))
            .networkProtocolVersion(Integer.parseInt(PROTOCOL_VERSION))
            .clientAcceptedVersions((status, version) -> true)
            .serverAcceptedVersions((status, version) -> true)
            .simpleChannel();

    /**
     * Incremented after each use, so registration order gives ids 0, 1 and 2.
     */
    private static int packetId = 0;

    private NetworkHandler() {}

    public static void register() {
        // consumerMainThread makes each handle method run on the main game thread, not the network
        // thread.
        CHANNEL.messageBuilder(ProneSyncPayload.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .direction(PacketFlow.CLIENTBOUND)
                .encoder(ProneSyncPayload::encode)
                .decoder(ProneSyncPayload::decode)
                .consumerMainThread(ProneSyncPayload::handle)
                .add();

        CHANNEL.messageBuilder(VoidEndingSyncPayload.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .direction(PacketFlow.CLIENTBOUND)
                .encoder(VoidEndingSyncPayload::encode)
                .decoder(VoidEndingSyncPayload::decode)
                .consumerMainThread(VoidEndingSyncPayload::handle)
                .add();

        CHANNEL.messageBuilder(VoidEndingContinuePayload.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .direction(PacketFlow.SERVERBOUND)
                .encoder(VoidEndingContinuePayload::encode)
                .decoder(VoidEndingContinuePayload::decode)
                .consumerMainThread(VoidEndingContinuePayload::handle)
                .add();
    }

    public static void sendProneSync(ServerPlayer player, boolean active) {
        CHANNEL.send(new ProneSyncPayload(active), PacketDistributor.PLAYER.with(player));
    }

    public static void sendVoidEndingSync(ServerPlayer player, boolean active) {
        CHANNEL.send(new VoidEndingSyncPayload(active), PacketDistributor.PLAYER.with(player));
    }

    /**
     * Sent from the client; the message goes to the server, the only destination.
     */
    public static void sendVoidEndingContinue() {
        CHANNEL.send(new VoidEndingContinuePayload(), PacketDistributor.SERVER.noArg());
    }
}
