// Stand-in for Minecraft 26.1: a player on the server, joined through a connection.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    @Override
    public void tick() {
        super.tick();
        getFoodData().tick(this);
    }

    /**
     * Reaches only a local client's chat, so players without one get nothing.
     */
    public void sendSystemMessage(Component message) {
        if (connection.client != null) {
            connection.client.getChat().addMessage(message);
        }
    }
}
