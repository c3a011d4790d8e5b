// Stand-in for Minecraft 26.1: the fluid in a block, a source or flowing.
package net.minecraft.world.level.material;

public record FluidState(Fluid type, boolean isSource) {
    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }
}
