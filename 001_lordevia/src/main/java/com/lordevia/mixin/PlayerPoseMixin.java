/*
 * Before method_7318 runs on a class_1657, checks the entity's tag set for
 * lordevia:blackout_active or lordevia:wake_prone_active. If either is present, it sets pose
 * field_18079 and cancels the method; otherwise the method runs as normal.
 */
package com.lordevia.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_4050;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class PlayerPoseMixin {

    @Inject(method = "method_7318", at = @At("HEAD"), cancellable = true)
    private void lordevia$lockPronePoseWhenNeeded(CallbackInfo ci) {
        class_1657 player = (class_1657) (Object) this;
        if (!player.method_5752().contains("lordevia:blackout_active")
                && !player.method_5752().contains("lordevia:wake_prone_active")) {
            return;
        }

        // Force the prone pose and skip the vanilla pose update.
        player.method_18380(class_4050.field_18079);
        ci.cancel();
    }
}
