// Stand-in for Minecraft 26.1: the body poses used here.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    SWIMMING,
    DYING
}
