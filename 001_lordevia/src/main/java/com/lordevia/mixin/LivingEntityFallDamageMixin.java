/*
 * Raises the damage value returned by class_1309's method_23329 to at least 1 for a class_3222
 * player with LordeVia.SUFFERING who fell more than 1.5 blocks. The hook runs after the method
 * returns and may replace its result; other entities get the original value.
 */
package com.lordevia.mixin;

import com.lordevia.LordeVia;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public class LivingEntityFallDamageMixin {

    @Inject(method = "method_23329", at = @At("RETURN"), cancellable = true)
    private void indomitable$reduceSufferingFallThreshold(double fallDistance, float damageMultiplier, CallbackInfoReturnable<Integer> cir) {
        class_1309 self = (class_1309) (Object) this;

        if (!(self instanceof class_3222 player)) {
            return;
        }

        if (!player.method_6059(LordeVia.SUFFERING)) {
            return;
        }

        // Drops beyond 1.5 blocks deal at least one damage while suffering.
        if (fallDistance <= 1.5D) {
            return;
        }

        int vanillaDamage = cir.getReturnValue();
        // For example, a 2.0-block fall scored as 0 with multiplier 1.0 becomes 1. A zero
        // multiplier keeps the 0, and any result of 1 or more is left as is.
        if (vanillaDamage < 1 && damageMultiplier > 0.0F) {
            cir.setReturnValue(1);
        }
    }
}
