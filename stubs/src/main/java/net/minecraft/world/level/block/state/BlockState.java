// Stand-in for Minecraft 26.1: a block: a full solid cube, or open and maybe holding a fluid.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final String name;
    private final boolean solid;
    private final FluidState fluidState;

    public BlockState(String name, boolean solid, FluidState fluidState) {
        this.name = name;
        this.solid = solid;
        this.fluidState = fluidState;
    }

    public boolean isAir() {
        // Any open block without fluid counts as air in this stub; Minecraft checks that the block
        // itself is an air block.
        return !solid && fluidState.isEmpty();
    }

    public boolean isFaceSturdy(ServerLevel level, BlockPos pos, Direction face) {
        return solid;
    }

    public FluidState getFluidState() {
        return fluidState;
    }

    @Override
    public String toString() {
        return name;
    }
}
