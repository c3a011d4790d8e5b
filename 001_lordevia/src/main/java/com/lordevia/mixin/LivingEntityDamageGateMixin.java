/*
 * Lets LordeVia.allowDamageFromMixin veto hits on class_1309 instances that also implement
 * class_5354, by injecting at the head of method_5643; a veto makes the method return false
 * without running its body.
 */
package com.lordevia.mixin;

import com.lordevia.LordeVia;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_5354;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public class LivingEntityDamageGateMixin {
    @Inject(method = "method_5643", at = @At("HEAD"), cancellable = true)
    private void indomitable$gateDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // To the compiler this mixin is not a class_1309, so the cast goes through Object.
        class_1309 self = (class_1309)(Object)this;

        // Only entities implementing class_5354 are gated here
        if (!(self instanceof class_5354)) return;
        if (!LordeVia.allowDamageFromMixin(self, source, amount)) {
            cir.setReturnValue(false);
        }
    }
}
