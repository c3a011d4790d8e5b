/*
 * At the start of each local player aiStep, sets the swimming state and the swimming pose whenever
 * LordeViaClient reports that prone visuals should be forced.
 */
package com.lordevia.mixin.client;

import com.lordevia.LordeViaClient;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Pose;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocalPlayer.class)
public class IndomitableClientMixin {

    @Inject(method = "aiStep", at = @At("HEAD"))
    private void lordevia$enforceLocalProneVisuals(CallbackInfo ci) {
        LocalPlayer player = (LocalPlayer) (Object) this;
        if (LordeViaClient.shouldForceProneVisuals()) {
            // Because this runs at HEAD, the rest of this aiStep already sees the player as
            // swimming in that pose.
            player.setSwimming(true);
            player.setPose(Pose.SWIMMING);
        }
    }
}
