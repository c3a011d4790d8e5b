// Stand-in for Minecraft 26.1: the ticks each world clock has counted.
package net.minecraft.world.clock;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class ServerClockManager {
    private final Map<Holder<WorldClock>, Long> ticks = new HashMap<>();

    public void addTicks(Holder<WorldClock> clock, long amount) {
        ticks.merge(clock, amount, Long::sum);
    }

    public long getTotalTicks(Holder<WorldClock> clock) {
        return ticks.getOrDefault(clock, 0L);
    }
}
