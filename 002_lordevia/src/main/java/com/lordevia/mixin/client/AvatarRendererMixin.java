/*
 * Hooks into the player renderer's rotation setup so that, while the client-side prone flag is on,
 * the local player's model is drawn lying on its back; other avatars, and frames with no local
 * player, are left unchanged.
 */
package com.lordevia.mixin.client;

import com.lordevia.LordeViaClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin {

    /**
     * Runs at the end of setupRotations, so the extra rotation stacks on top of the vanilla body
     * rotation already on the pose stack.
     */
    @Inject(method = "setupRotations", at = @At("TAIL"))
    private void lordevia$renderProneOnBack(
        AvatarRenderState state,
        PoseStack poseStack,
        float bodyRot,
        float partialTick,
        CallbackInfo ci
    ) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return;
        }

        // Compares the render state's entity id with the local player's, so other players' avatars
        // keep their normal pose.
        if (state.id != client.player.getId()) {
            return;
        }

        if (!LordeViaClient.shouldForceProneVisuals()) {
            return;
        }

        // Flip the local player's model over so it lies on its back.
        poseStack.rotateDegrees(Axis.XP, 180.0F);
        // Applied after the rotation, so these offsets move along the flipped axes.
        poseStack.translate(0.0D, -1.5D, 0.2D);
    }
}
