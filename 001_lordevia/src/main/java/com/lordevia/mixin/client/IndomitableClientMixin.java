/*
 * At the start of each method_6007 call on the local client player (class_746), holds sneaking on
 * and sets pose field_18079 while LordeViaClient.shouldForceProneVisuals() is true. When that
 * check is false, the method does nothing.
 */
package com.lordevia.mixin.client;

import com.lordevia.LordeViaClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4050;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public class IndomitableClientMixin {

    @Inject(method = "method_6007", at = @At("HEAD"))
    private void lordevia$enforceLocalProneVisuals(CallbackInfo ci) {
        class_746 player = (class_746) (Object) this;

        if (!LordeViaClient.shouldForceProneVisuals()) {
            return;
        }

        // Hold sneak and the prone pose while prone visuals are forced.
        player.method_5796(true);
        player.method_18380(class_4050.field_18079);
    }
}
