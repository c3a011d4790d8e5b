/*
 * Slows natural regeneration for players who have the Suffering effect. It does this by wrapping
 * the heal call inside the food tick. While the effect is present, only every fourth heal attempt
 * goes through. Without it, each heal runs as normal and the pulse count resets to zero.
 */
package com.lordevia.mixin;

import com.lordevia.LordeVia;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.food.FoodData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(FoodData.class)
public class FoodDataMixin {

    /**
     * Per-instance count of heal attempts made while suffering. It cycles 1, 2, 3, 0 and only the
     * zero step heals.
     */
    @Unique
    private int indomitable$regenPulseCounter;

    @WrapOperation(
        method = "tick",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerPlayer;heal(F)V")
    )
    private void indomitable$reduceNaturalRegenWhileSuffering(
        ServerPlayer player,
        float amount,
        Operation<Void> original
    ) {
        if (!player.hasEffect(LordeVia.SUFFERING)) {
            this.indomitable$regenPulseCounter = 0;
            original.call(player, amount);
            return;
        }

        // Example from a reset state: attempts take the counter to 1, 2 and 3 and are skipped,
        // then it wraps to 0 and heals, so one heal in four.
        this.indomitable$regenPulseCounter = (this.indomitable$regenPulseCounter + 1) % 4;
        if (this.indomitable$regenPulseCounter == 0) {
            original.call(player, amount);
        }
    }
}
