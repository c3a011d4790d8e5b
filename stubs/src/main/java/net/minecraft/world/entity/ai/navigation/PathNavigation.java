// Stand-in for Minecraft 26.1: where a mob is walking to; no pathfinding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;

public class PathNavigation {
    private Entity destination;

    public void moveTo(Entity destination) {
        this.destination = destination;
    }

    public void stop() {
        destination = null;
    }

    public boolean isDone() {
        return destination == null;
    }
}
