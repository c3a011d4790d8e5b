// Stand-in for Minecraft 26.1: makes the damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource fellOutOfWorld() {
        return source(DamageTypes.FELL_OUT_OF_WORLD);
    }

    public DamageSource drown() {
        return source(DamageTypes.DROWN);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(DamageTypes.MOB_ATTACK, mob, mob);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(DamageTypes.PLAYER_ATTACK, player, player);
    }

    /**
     * Makes a new source on each call, while Minecraft's keeps one shared instance for each plain
     * kind.
     */
    private static DamageSource source(ResourceKey<DamageType> type) {
        return new DamageSource(type, null, null);
    }
}
