// Stand-in for Minecraft 26.1: the keys of the registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;

public final class Registries {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    public static final ResourceKey<Registry<MobEffect>> MOB_EFFECT =
            new ResourceKey<>(ROOT, Identifier.withDefaultNamespace("mob_effect"));
    public static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE =
            new ResourceKey<>(ROOT, Identifier.withDefaultNamespace("damage_type"));

    private Registries() {
    }
}
