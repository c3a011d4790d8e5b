/*
 * Defines a harmful mob effect tinted dark red (0x8A1C1C). Its display name is the fixed literal
 * "Suffering", and its description id is a translation key in the lordevia namespace.
 */
package com.lordevia;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class SufferingStatusEffect extends MobEffect {
    private static final String DESCRIPTION_ID = "effect.lordevia.suffering";

    protected SufferingStatusEffect() {
        super(MobEffectCategory.HARMFUL, 0x8A1C1C);
    }

    @Override
    public Component getDisplayName() {
        return Component.literal("Suffering");
    }

    @Override
    public String getDescriptionId() {
        return DESCRIPTION_ID;
    }
}
