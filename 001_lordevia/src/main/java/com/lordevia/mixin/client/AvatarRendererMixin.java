/*
 * Client-side hook at the end of class_1007's method_4212. It only acts for the local player and
 * only while LordeViaClient.shouldForceProneVisuals() is true. In that case it adds a rotation and
 * an offset to the pose stack so the model is drawn lying down.
 */
package com.lordevia.mixin.client;

import com.lordevia.LordeViaClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class AvatarRendererMixin {

    @Inject(method = "method_4212", at = @At("TAIL"))
    private void lordevia$renderProneOnBack(class_10055 state, class_4587 poseStack, float bodyRot, float partialTick, CallbackInfo ci) {
        class_310 minecraft = class_310.method_1551();
        // Without a local player there is no id to compare against, so rendering is left
        // unchanged.
        if (minecraft.field_1724 == null) {
            return;
        }

        // Matches by entity id, so other players' models rendered through this method are left
        // alone.
        if (state.field_53528 != minecraft.field_1724.method_5628()) {
            return;
        }

        if (!LordeViaClient.shouldForceProneVisuals()) {
            return;
        }

        // Flip the local player's model onto its back and shift it down to the ground.
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(180.0f));
        // Because this translate is applied after the rotation, the offset is measured in the
        // flipped frame.
        poseStack.method_22904(0.0D, -1.5D, 0.2D);
    }
}
