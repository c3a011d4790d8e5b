// Stand-in for Minecraft 26.1: the kinds of mob memory the mod clears.
package net.minecraft.world.entity.ai.memory;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = new MemoryModuleType<>("attack_target");
    public static final MemoryModuleType<LivingEntity> HURT_BY_ENTITY = new MemoryModuleType<>("hurt_by_entity");
    public static final MemoryModuleType<DamageSource> HURT_BY = new MemoryModuleType<>("hurt_by");
    public static final MemoryModuleType<Boolean> ATTACK_TARGET_COOLDOWN = new MemoryModuleType<>("attack_target_cooldown");
    public static final MemoryModuleType<Player> NEAREST_VISIBLE_ATTACKABLE_PLAYER =
            new MemoryModuleType<>("nearest_visible_attackable_player");
    public static final MemoryModuleType<List<Player>> NEAREST_VISIBLE_ATTACKABLE_PLAYERS =
            new MemoryModuleType<>("nearest_visible_attackable_players");
    public static final MemoryModuleType<UUID> ANGRY_AT = new MemoryModuleType<>("angry_at");

    private final String name;

    /**
     * Only a name is kept here; Minecraft's memory types are registry entries, some with a codec
     * for saving.
     */
    private MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
