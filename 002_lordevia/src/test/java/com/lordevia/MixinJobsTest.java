/*
 * Compares a player who has woken from a blackout, and so carries Suffering, with one who never
 * blacked out, to check how the mod changes natural regeneration, fall damage and the forced pose.
 * sufferer builds the first kind through Game.join and blackoutAndWake.
 */
package com.lordevia;

import static com.lordevia.Game.blackoutAndWake;
import static com.lordevia.Game.join;
import static com.lordevia.Game.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;

import org.junit.jupiter.api.Test;

class MixinJobsTest {
    /**
     * 320 ticks hold four heals at one per 80 ticks: the healthy player goes from 10 to 14 health,
     * the suffering one only from 4 to 5.
     */
    private static final int FOUR_REGEN_PULSES = 320;

    private static ServerPlayer sufferer() {
        ServerPlayer player = join("Steve");
        blackoutAndWake(player);
        return player;
    }

    @Test
    void sufferingLetsOnlyOneInFourRegenerationHeals() {
        ServerPlayer player = sufferer();
        player.getFoodData().setFoodLevel(20);
        player.setHealth(4.0F);
        tick(FOUR_REGEN_PULSES);
        assertEquals(5.0F, player.getHealth());

        ServerPlayer healthy = join("Alex");
        healthy.setHealth(10.0F);
        tick(FOUR_REGEN_PULSES);
        assertEquals(14.0F, healthy.getHealth());
    }

    @Test
    void sufferingMakesFallsOverOneAndAHalfBlocksHurt() {
        ServerPlayer player = sufferer();
        player.setHealth(6.0F);
        // A 2 block fall costs 1 health while suffering, 1.5 blocks costs nothing, and the healthy
        // player takes nothing from 2.
        player.fallDistance = 2.0;
        tick(1);
        assertEquals(5.0F, player.getHealth());
        player.fallDistance = 1.5;
        tick(1);
        assertEquals(5.0F, player.getHealth());

        ServerPlayer healthy = join("Alex");
        healthy.fallDistance = 2.0;
        tick(1);
        assertEquals(20.0F, healthy.getHealth());
    }

    @Test
    void lordeviaTagsHoldThePlayerInTheSwimmingPose() {
        ServerPlayer player = join("Steve");
        // Either tag alone holds the swimming pose; only with both gone does the player stand
        // again after a tick.
        player.addTag(LordeVia.BLACKOUT_TAG);
        tick(1);
        assertEquals(Pose.SWIMMING, player.getPose());
        player.removeTag(LordeVia.BLACKOUT_TAG);
        player.addTag(LordeVia.WAKE_PRONE_TAG);
        tick(1);
        assertEquals(Pose.SWIMMING, player.getPose());
        player.removeTag(LordeVia.WAKE_PRONE_TAG);
        tick(1);
        assertEquals(Pose.STANDING, player.getPose());
    }
}
