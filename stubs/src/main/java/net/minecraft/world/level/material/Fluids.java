// Stand-in for Minecraft 26.1: the fluids used here.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final Fluid WATER = new Fluid("water");
    public static final Fluid FLOWING_WATER = new Fluid("flowing_water");

    private Fluids() {
    }
}
