// Stand-in for Minecraft 26.1: a neutral mob, angry only at whoever it was made angry at.
package net.minecraft.world.entity.monster;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.NeutralMob;

public class ZombifiedPiglin extends Zombie implements NeutralMob {
    private long persistentAngerEndTime = -1L;
    private UUID persistentAngerTarget;

    public ZombifiedPiglin(ServerLevel level) {
        super(level);
    }

    @Override
    public long getPersistentAngerEndTime() {
        return persistentAngerEndTime;
    }

    @Override
    public void setPersistentAngerEndTime(long endTime) {
        persistentAngerEndTime = endTime;
    }

    @Override
    public UUID getPersistentAngerTarget() {
        return persistentAngerTarget;
    }

    @Override
    public void setPersistentAngerTarget(UUID target) {
        persistentAngerTarget = target;
    }
}
