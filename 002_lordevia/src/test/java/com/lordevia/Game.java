/*
 * Sets up the server, client and overworld that every test shares, and lays a 17 by 17 stone floor
 * at y 63 the first time the class is used. join empties the game and places a new local player at
 * the floor's centre. tick drives time only through CLIENT.runTick, which the tests rely on to
 * move the server as well.
 */
package com.lordevia;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;

// The integrated game, started once per JVM as the host starts it; each test gets fresh players.
final class Game {
    static final MinecraftServer SERVER = new MinecraftServer();
    static final Minecraft CLIENT = new Minecraft(SERVER);
    static final ServerLevel LEVEL = SERVER.overworld();

    static {
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                LEVEL.setBlock(new BlockPos(x, 63, z), Blocks.STONE);
            }
        }
    }

    private Game() {
    }

    static void reset() {
        // Copies the list first, so removing players does not change the list the loop is walking.
        for (ServerPlayer player : List.copyOf(SERVER.getPlayerList().getPlayers())) {
            SERVER.getPlayerList().remove(player);
        }
        LEVEL.getAllEntities().forEach(LEVEL::removeEntity);
        // One tick lets the client see the emptied game before the next player joins.
        tick(1);
    }

    static ServerPlayer join(String name) {
        reset();
        return place(new ServerPlayer(LEVEL, name), CLIENT);
    }

    static ServerPlayer place(ServerPlayer player, Minecraft client) {
        player.teleportTo(0.5, 64.0, 0.5);
        SERVER.getPlayerList().placeNewPlayer(player, client);
        return player;
    }

    static <T extends Mob> T spawn(T mob, double x) {
        mob.teleportTo(x, 64.0, 0.5);
        LEVEL.addFreshEntity(mob);
        return mob;
    }

    static void tick(int count) {
        for (int i = 0; i < count; i++) {
            CLIENT.runTick();
        }
    }

    /**
     * 100 generic damage is far above a fresh player's 20 health, so the hit is lethal.
     */
    static void blackout(ServerPlayer player) {
        player.hurt(player.damageSources().generic(), 100.0F);
    }

    static void blackoutAndWake(ServerPlayer player) {
        blackout(player);
        // 100 ticks is where ServerJobsTest sees the blackout tag give way to the wake prone tag.
        tick(100);
    }
}
