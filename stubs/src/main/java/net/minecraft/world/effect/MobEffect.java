// Stand-in for Minecraft 26.1: a status effect.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(this).orElseThrow();
        return "effect." + id.namespace() + "." + id.getPath();
    }

    /**
     * Shows the raw key, while Minecraft's is translatable and shows the localized name.
     */
    public Component getDisplayName() {
        return Component.literal(getDescriptionId());
    }
}
