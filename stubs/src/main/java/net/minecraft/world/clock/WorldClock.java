// Stand-in for Minecraft 26.1: a clock of the world, such as the overworld's day.
package net.minecraft.world.clock;

import net.minecraft.core.Holder;

public record WorldClock(String name) {
    public static final Holder<WorldClock> OVERWORLD = Holder.direct(new WorldClock("overworld"));
}
