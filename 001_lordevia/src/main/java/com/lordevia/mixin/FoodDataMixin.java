/*
 * Throttles the heal calls made inside method_7588 of class_1702. A redirect replaces each call
 * and passes it through unchanged unless the player has LordeVia.SUFFERING. While that holds, a
 * counter kept on each instance lets only one call in four through.
 */
package com.lordevia.mixin;

import com.lordevia.LordeVia;

import net.minecraft.class_1702;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_1702.class)
public class FoodDataMixin {

    /**
     * Counts redirected calls while suffering. It cycles 1, 2, 3, 0, and only the step that lands
     * on 0 heals, so the fourth, eighth and later calls go through.
     */
    @Unique
    private int indomitable$regenPulseCounter;

    @Redirect(
            method = "method_7588",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3222;method_6025(F)V")
    )
    private void indomitable$reduceNaturalRegenWhileSuffering(class_3222 player, float amount) {
        if (!player.method_6059(LordeVia.SUFFERING)) {
            // The reset means a new bout of suffering starts a fresh cycle, with its first heal on
            // the fourth call.
            indomitable$regenPulseCounter = 0;
            player.method_6025(amount);
            return;
        }

        // Apply only one in four natural hunger-driven regen heals.
        indomitable$regenPulseCounter = (indomitable$regenPulseCounter + 1) % 4;
        if (indomitable$regenPulseCounter == 0) {
            player.method_6025(amount);
        }
    }
}
