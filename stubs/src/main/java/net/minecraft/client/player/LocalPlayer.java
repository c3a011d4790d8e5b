// Stand-in for Minecraft 26.1: the client's own player; its health and effects follow its
// ServerPlayer each tick, as vanilla's packets would.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;

    public LocalPlayer(ServerGamePacketListenerImpl connection) {
        super(connection.player.level(), connection.player.getName().getString());
        this.connection = connection;
        setId(connection.player.getId());
        setUUID(connection.player.getUUID());
    }

    @Override
    public void aiStep() {
        ServerPlayer serverPlayer = connection.player;
        setHealth(serverPlayer.getHealth());
        getActiveEffectsMap().clear();
        serverPlayer.getActiveEffectsMap().forEach((effect, instance) ->
                getActiveEffectsMap().put(effect, new MobEffectInstance(instance)));
        super.aiStep();
    }
}
