// Stand-in for Minecraft 26.1: what a dimension is, here only its default clock.
package net.minecraft.world.level.dimension;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.clock.WorldClock;

public record DimensionType(Optional<Holder<WorldClock>> defaultClock) {
    public static final DimensionType OVERWORLD = new DimensionType(Optional.of(WorldClock.OVERWORLD));
}
