// Stand-in for Minecraft 26.1: draws players; here only the turn of the model's pose.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class AvatarRenderer {
    public void setupRotations(AvatarRenderState state, PoseStack poseStack, float bodyRot, float partialTick) {
        poseStack.rotateDegrees(Axis.YP, 180.0F - bodyRot);
    }
}
