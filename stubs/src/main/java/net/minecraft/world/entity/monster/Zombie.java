// Stand-in for Minecraft 26.1: a hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

public class Zombie extends Mob {
    public Zombie(ServerLevel level) {
        super(level);
    }
}
