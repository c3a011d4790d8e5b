// Stand-in for Minecraft 26.1: how far into the next tick a frame is drawn.
package net.minecraft.client;

public record DeltaTracker(float partialTick) {
}
