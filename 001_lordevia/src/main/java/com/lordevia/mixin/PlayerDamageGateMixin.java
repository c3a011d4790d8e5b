/*
 * Routes three class_1657 methods through LordeVia gates at their head. A refusal from
 * allowDamageFromMixin makes method_5643 return false; a refusal from allowDeathFromMixin cancels
 * method_6074 or method_6078 before their bodies run. method_6074 asks the death gate only for a
 * positive amount at least equal to method_6032.
 */
package com.lordevia.mixin;

import com.lordevia.LordeVia;

import net.minecraft.class_1282;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public class PlayerDamageGateMixin {
    @Inject(method = "method_5643", at = @At("HEAD"), cancellable = true)
    private void indomitable$gateDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        class_1657 self = (class_1657)(Object)this;
        if (!LordeVia.allowDamageFromMixin(self, source, amount)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_6074", at = @At("HEAD"), cancellable = true)
    private void indomitable$gateFatalDamageBeforeApply(class_1282 source, float amount, CallbackInfo ci) {
        class_1657 self = (class_1657)(Object)this;
        if (amount <= 0.0f) return;
        // Only consult the death gate when this hit would be fatal
        if (self.method_6032() > amount) return;

        // With method_6032 at 4, an amount of 4 reaches here, since 4 > 4 is false.
        if (!LordeVia.allowDeathFromMixin(self, source, amount)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_6078", at = @At("HEAD"), cancellable = true)
    private void indomitable$gateDeath(class_1282 source, CallbackInfo ci) {
        class_1657 self = (class_1657)(Object)this;
        // This hook has no amount, so the gate receives 0.0f.
        if (!LordeVia.allowDeathFromMixin(self, source, 0.0f)) {
            ci.cancel();
        }
    }
}
