// Stand-in for Minecraft 26.1: a kind of damage.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
