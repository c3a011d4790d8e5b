// Stand-in for Minecraft 26.1: the block states used here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final BlockState AIR = new BlockState("air", false, new FluidState(Fluids.EMPTY, false));
    public static final BlockState STONE = new BlockState("stone", true, new FluidState(Fluids.EMPTY, false));
    public static final BlockState WATER = new BlockState("water", false, new FluidState(Fluids.WATER, true));
    public static final BlockState FLOWING_WATER =
            new BlockState("flowing_water", false, new FluidState(Fluids.FLOWING_WATER, false));

    private Blocks() {
    }
}
