// Stand-in for Minecraft 26.1: the players on the server; joining and leaving fire Fabric's events.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    // client is the local client that plays this player, or null for a player from elsewhere.
    public void placeNewPlayer(ServerPlayer player, Minecraft client) {
        // Wires up a connection with no network, so no login packets are sent, unlike Minecraft's,
        // and JOIN fires at once.
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(player, client);
        player.connection = connection;
        players.add(player);
        player.level().addFreshEntity(player);
        if (client != null) {
            client.player = new LocalPlayer(connection);
        }
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection,
                payload -> ServerPlayNetworking.send(player, payload), server);
    }

    public void remove(ServerPlayer player) {
        // Saves nothing, unlike Minecraft's remove, which writes the player's data first.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        players.remove(player);
        player.level().removeEntity(player);
        Minecraft client = player.connection.client;
        if (client != null && client.player != null && client.player.connection == player.connection) {
            client.player = null;
        }
    }
}
