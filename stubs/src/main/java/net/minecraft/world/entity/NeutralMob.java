// Stand-in for Minecraft 26.1: a mob that is angry at one entity until a game time.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public interface NeutralMob {
    long getPersistentAngerEndTime();

    void setPersistentAngerEndTime(long endTime);

    UUID getPersistentAngerTarget();

    void setPersistentAngerTarget(UUID target);

    void setLastHurtByMob(LivingEntity mob);

    void setTarget(LivingEntity target);

    default boolean isAngryAt(LivingEntity entity, ServerLevel level) {
        return entity.getUUID().equals(getPersistentAngerTarget()) && level.getGameTime() < getPersistentAngerEndTime();
    }

    default void stopBeingAngry() {
        setLastHurtByMob(null);
        setPersistentAngerTarget(null);
        setTarget(null);
        setPersistentAngerEndTime(-1L);
    }

    default void playerDied(ServerLevel level, Player player) {
        if (player.getUUID().equals(getPersistentAngerTarget())) {
            stopBeingAngry();
        }
    }
}
