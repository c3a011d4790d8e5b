/*
 * Defines a beneficial mob effect tinted orange (0xE85D04). Its display name is the fixed literal
 * "Adrenaline", and its description id is a translation key in the lordevia namespace.
 */
package com.lordevia;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class AdrenalineStatusEffect extends MobEffect {
    private static final String DESCRIPTION_ID = "effect.lordevia.adrenaline";

    protected AdrenalineStatusEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xE85D04);
    }

    @Override
    public Component getDisplayName() {
        return Component.literal("Adrenaline");
    }

    @Override
    public String getDescriptionId() {
        return DESCRIPTION_ID;
    }
}
