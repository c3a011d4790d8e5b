/*
 * After vanilla picks the player's pose on each update, forces the swimming pose whenever the
 * player carries either the blackout or the wake-prone entity tag.
 */
package com.lordevia.mixin;

import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerPoseMixin {
    @Inject(method = "updatePlayerPose", at = @At("TAIL"))
    private void lordevia$lockPronePoseWhenNeeded(CallbackInfo ci) {
        Player player = (Player) (Object) this;
        if (!player.entityTags().contains("lordevia:blackout_active")
            && !player.entityTags().contains("lordevia:wake_prone_active")) {
            return;
        }

        // Runs at TAIL, so it overwrites the pose vanilla has just set. Once both tags are gone,
        // the next update keeps vanilla's choice.
        player.setPose(Pose.SWIMMING);
    }
}
