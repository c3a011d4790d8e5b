/*
 * Gives players with Suffering at least one point of fall damage on any fall longer than 1.5
 * blocks, by adjusting the value calculateFallDamage returns. Non-player entities, players without
 * the effect and short falls keep the vanilla result.
 */
package com.lordevia.mixin;

import com.lordevia.LordeVia;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public class LivingEntityFallDamageMixin {

    @Inject(method = "calculateFallDamage", at = @At("RETURN"), cancellable = true)
    private void indomitable$reduceSufferingFallThreshold(
        double fallDistance,
        float damageMultiplier,
        CallbackInfoReturnable<Integer> cir
    ) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof ServerPlayer player)) {
            return;
        }

        if (!player.hasEffect(LordeVia.SUFFERING)) {
            return;
        }

        // Maintain 1-block safe drop with Suffering (fall distance > 1.5 takes damage).
        if (fallDistance <= 1.5D) {
            return;
        }

        int vanillaDamage = cir.getReturnValue();
        // Only a vanilla result below 1 is raised, and only when the multiplier is positive.
        // Example: a result of 0 becomes 1, a result of 5 is left as is, and a multiplier of 0
        // keeps 0.
        if (vanillaDamage < 1 && damageMultiplier > 0.0F) {
            cir.setReturnValue(1);
        }
    }
}
