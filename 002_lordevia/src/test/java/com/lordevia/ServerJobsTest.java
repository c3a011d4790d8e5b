/*
 * Checks the server side of the blackout through the game shared in Game: what a lethal hit takes
 * in place of the player's life, how the blackout and the wake that follows change effects, tags,
 * food, mobs and time, and which cases still end in death. Each test joins a fresh player at the
 * floor's centre and advances time only with tick, so every expected duration counts from the hit.
 * Mobs and blocks are placed along the x axis, and the drowning test removes its blocks again so
 * the floor stays as later tests expect.
 */
package com.lordevia;

import static com.lordevia.Game.LEVEL;
import static com.lordevia.Game.blackout;
import static com.lordevia.Game.blackoutAndWake;
import static com.lordevia.Game.join;
import static com.lordevia.Game.spawn;
import static com.lordevia.Game.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordevia.network.VoidEndingContinuePayload;

import java.util.Set;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ServerJobsTest {
    private static final String BLACKOUT = LordeVia.BLACKOUT_TAG;
    private static final String WAKE_PRONE = LordeVia.WAKE_PRONE_TAG;

    @Test
    void effectsAreRegisteredUnderTheModsIds() {
        assertEffect("adrenaline", LordeVia.ADRENALINE.value(), MobEffectCategory.BENEFICIAL, 0xE85D04, "Adrenaline");
        assertEffect("suffering", LordeVia.SUFFERING.value(), MobEffectCategory.HARMFUL, 0x8A1C1C, "Suffering");
    }

    /**
     * Looks the effect up by its lordevia id and requires the very same instance, its category,
     * its RGB color and its English name.
     */
    private static void assertEffect(String path, MobEffect effect, MobEffectCategory category, int color, String name) {
        Identifier id = Identifier.fromNamespaceAndPath("lordevia", path);
        assertSame(effect, BuiltInRegistries.MOB_EFFECT.get(id).orElseThrow().value());
        assertEquals(category, effect.getCategory());
        assertEquals(color, effect.getColor());
        assertEquals(name, effect.getDisplayName().getString());
    }

    @Test
    void lethalHitBlacksThePlayerOut() {
        ServerPlayer player = join("Steve");
        Zombie zombie = spawn(new Zombie(LEVEL), 3.5);
        zombie.setTarget(player);
        zombie.setAggressive(true);
        // Five hotbar slots get torches and only two stay filled after the hit; 101 experience
        // drops to 50, and Slowness of amplifier 1 for 1000 ticks becomes amplifier 6 for 60.
        IntStream.of(0, 1, 2, 4, 8).forEach(slot -> player.getInventory().setItem(slot, new ItemStack(Items.TORCH)));
        player.giveExperiencePoints(101);
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 1000, 1, false, true, true));
        long dayTime = LEVEL.getDayTime();

        player.hurt(player.damageSources().mobAttack(zombie), 30.0F);

        assertTrue(player.isAlive());
        assertEquals(1.0F, player.getHealth());
        assertEquals(Set.of(BLACKOUT), player.entityTags());
        assertEquals(6, player.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertEquals(60, player.getEffect(MobEffects.SLOWNESS).getDuration());
        assertNotNull(player.getEffect(MobEffects.NAUSEA));
        assertEquals(50, player.totalExperience);
        assertEquals(2, IntStream.range(0, 9).filter(slot -> !player.getInventory().getItem(slot).isEmpty()).count());
        assertEquals(6, player.getFoodData().getFoodLevel());
        assertEquals(0.0F, player.getFoodData().getSaturationLevel());
        assertNull(zombie.getTarget());
        assertFalse(zombie.isAggressive());
        assertTrue(zombie.getNavigation().isDone());
        // floorMod keeps a wrap past the end of a day correct: from day time 23000 to 1000 the
        // difference is -22000, which counts as a 2000 tick skip.
        long skipped = Math.floorMod(LEVEL.getDayTime() - dayTime, 24000L);
        assertTrue(skipped >= 2000 && skipped <= 12000 && skipped % 1000 == 0, "skipped " + skipped);
        tick(1);
        assertTrue(LordeViaClient.shouldForceProneVisuals());
    }

    @Test
    void drowningWashesThePlayerAshoreOrDrownsThem() {
        ServerPlayer player = join("Steve");
        // Water at x 5, flowing water at x 4 and stone at x 6, all at y 64 on the floor; the
        // lethal drowning must leave the player standing on that stone at block 6, 65, with motion
        // and fall distance cleared.
        BlockPos water = new BlockPos(5, 64, 0);
        LEVEL.setBlock(water, Blocks.WATER);
        LEVEL.setBlock(new BlockPos(4, 64, 0), Blocks.FLOWING_WATER);
        LEVEL.setBlock(new BlockPos(6, 64, 0), Blocks.STONE);
        player.fallDistance = 4.0;
        player.setDeltaMovement(new Vec3(0.0, -0.5, 0.0));
        try {
            player.hurt(player.damageSources().drown(), 30.0F);
            assertEquals(new BlockPos(6, 65, 0), player.blockPosition());
            assertEquals(6.5, player.position().x);
            assertSame(Vec3.ZERO, player.getDeltaMovement());
            assertEquals(0.0, player.fallDistance);
            assertTrue(player.entityTags().contains(BLACKOUT));
        } finally {
            LEVEL.setBlock(water, Blocks.AIR);
            LEVEL.setBlock(new BlockPos(4, 64, 0), Blocks.AIR);
            LEVEL.setBlock(new BlockPos(6, 64, 0), Blocks.AIR);
        }

        ServerPlayer stranded = join("Alex");
        // With no water left nearby, the same drowning damage kills.
        stranded.hurt(stranded.damageSources().drown(), 30.0F);
        assertFalse(stranded.isAlive());
    }

    @Test
    void totemInEitherHandSavesThePlayerInstead() {
        ServerPlayer player = join("Steve");
        player.getInventory().setItem(3, new ItemStack(Items.TOTEM_OF_UNDYING));
        // A totem in the selected slot, and later one in slot 40, the offhand, is spent instead,
        // and no blackout tag is added.
        player.getInventory().setSelectedSlot(3);
        player.hurt(player.damageSources().generic(), 30.0F);
        assertTrue(player.isAlive());
        assertTrue(player.getInventory().getItem(3).isEmpty());
        assertTrue(player.entityTags().isEmpty());

        ServerPlayer falling = join("Alex");
        falling.getInventory().setItem(40, new ItemStack(Items.TOTEM_OF_UNDYING));
        falling.hurt(falling.damageSources().fellOutOfWorld(), 30.0F);
        assertTrue(falling.isAlive());
        assertTrue(falling.getOffhandItem().isEmpty());
        assertTrue(falling.hurt(falling.damageSources().fellOutOfWorld(), 1.0F), "no void ending blocks void damage");
    }

    @Test
    void secondLethalHitWhileSufferingIsARealDeath() {
        ServerPlayer player = join("Steve");
        blackoutAndWake(player);
        player.hurt(player.damageSources().generic(), 30.0F);
        assertFalse(player.isAlive());
        assertTrue(player.entityTags().isEmpty());
        tick(1);
        assertFalse(LordeViaClient.shouldForceProneVisuals());

        ServerPlayer sufferer = join("Alex");
        // Suffering given directly, with no blackout before it, is enough to make a lethal hit a
        // real death.
        sufferer.addEffect(new MobEffectInstance(LordeVia.SUFFERING, 1000, 0, true, true, true));
        sufferer.hurt(sufferer.damageSources().generic(), 30.0F);
        assertFalse(sufferer.isAlive());
    }

    @Test
    void blackoutHoldsThePlayerDownThenWakesThem() {
        ServerPlayer player = join("Steve");
        // Zombies 20 and 40 blocks from the player: 70 ticks into the blackout the nearer one
        // loses its target within a tick and the farther one keeps it, but its hit is still
        // refused.
        Zombie near = spawn(new Zombie(LEVEL), 20.5);
        Zombie far = spawn(new Zombie(LEVEL), 40.5);
        blackout(player);
        tick(70);
        near.setTarget(player);
        far.setTarget(player);
        // Food is set to 20 here, yet reads 6 after the wake at tick 100, so waking sets it again.
        player.getFoodData().setFoodLevel(20);
        tick(1);
        assertNull(near.getTarget());
        assertSame(player, far.getTarget());
        assertFalse(player.hurt(player.damageSources().mobAttack(far), 0.5F));
        assertEquals(6, player.getEffect(MobEffects.SLOWNESS).getAmplifier(), "renewed after 60 ticks");
        assertTrue(player.entityTags().contains(BLACKOUT));

        // 70 + 1 + 29 makes 100 ticks since the hit, the point where BLACKOUT gives way to
        // WAKE_PRONE alone.
        tick(29);
        assertEquals(Set.of(WAKE_PRONE), player.entityTags());
        assertEquals(6, player.getFoodData().getFoodLevel());
        assertEquals(2, player.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertTrue(player.hasEffect(LordeVia.SUFFERING));
        int adrenaline = player.getEffect(LordeVia.ADRENALINE).getDuration();
        // Adrenaline lasts above 5800 and at most 6000 ticks, and from then on counts down one per
        // tick.
        assertTrue(adrenaline > 5800 && adrenaline <= 6000, "adrenaline " + adrenaline);
        tick(10);
        assertEquals(adrenaline - 10, player.getEffect(LordeVia.ADRENALINE).getDuration());
    }

    @Test
    void proneLastsUntilThePlayerMovesSideways() {
        ServerPlayer player = join("Steve");
        blackoutAndWake(player);
        // Rising one block keeps the player prone for five ticks; the one-block step on x below
        // clears the tag and the pose in the same tick, and the client flag follows a tick later.
        player.teleportTo(0.5, 65.0, 0.5);
        tick(5);
        assertTrue(player.entityTags().contains(WAKE_PRONE));
        assertTrue(LordeViaClient.shouldForceProneVisuals());

        player.teleportTo(1.5, 65.0, 0.5);
        tick(1);
        assertFalse(player.entityTags().contains(WAKE_PRONE));
        assertEquals(Pose.STANDING, player.getPose());
        tick(1);
        assertFalse(LordeViaClient.shouldForceProneVisuals());
    }

    @Test
    void sufferingEndsAtEightHealthOrKillsWhenAdrenalineRunsOut() {
        ServerPlayer player = join("Steve");
        blackoutAndWake(player);
        tick(1);
        // While the player suffers, removed Slowness is put back at amplifier 2 on the next tick.
        player.removeEffect(MobEffects.SLOWNESS);
        tick(1);
        assertEquals(2, player.getEffect(MobEffects.SLOWNESS).getAmplifier());
        // The blackout leaves 1 health, so healing 7 reaches 8, which ends Suffering, Adrenaline
        // and Slowness together and sends the chat line.
        player.heal(7.0F);
        tick(1);
        assertFalse(player.hasEffect(LordeVia.SUFFERING));
        assertFalse(player.hasEffect(LordeVia.ADRENALINE));
        assertFalse(player.hasEffect(MobEffects.SLOWNESS));
        assertTrue(Game.CLIENT.getChat().getMessages().stream().map(Component::getString)
                .anyMatch("Your suffering subsides."::equals));

        ServerPlayer exhausted = join("Alex");
        blackoutAndWake(exhausted);
        // 5800 ticks after the wake the player still lives; by 6000 Adrenaline's limit has passed
        // and Suffering kills.
        tick(5800);
        assertTrue(exhausted.isAlive());
        tick(200);
        assertFalse(exhausted.isAlive());
    }

    @Test
    void attackersAtTheBlackoutAreForgivenForTheirGrace() {
        ServerPlayer player = join("Steve");
        Zombie attacker = spawn(new Zombie(LEVEL), 3.5);
        Zombie stranger = spawn(new Zombie(LEVEL), 4.5);
        attacker.setTarget(player);
        blackoutAndWake(player);
        // The zombie that targeted the player at the blackout cannot hurt them after the wake,
        // while an uninvolved one can.
        assertFalse(player.hurt(player.damageSources().mobAttack(attacker), 0.1F));
        assertTrue(player.hurt(player.damageSources().mobAttack(stranger), 0.1F));

        // Retargeting 400 ticks later keeps the grace going 300 ticks on; 600 ticks after that,
        // the same zombie's hit lands again.
        tick(400);
        attacker.setTarget(player);
        tick(300);
        assertFalse(player.hurt(player.damageSources().mobAttack(attacker), 0.1F), "grace renewed while targeting");
        tick(600);
        assertTrue(player.hurt(player.damageSources().mobAttack(attacker), 0.1F));
    }

    @Test
    void neutralMobsAreForgivenUntilThePlayerHitsOne() {
        ServerPlayer player = join("Steve");
        ZombifiedPiglin piglin = spawn(new ZombifiedPiglin(LEVEL), 3.5);
        blackoutAndWake(player);
        // Anger set after the wake is dropped within a tick, and a hit from the player ends the
        // forgiveness at once.
        piglin.setPersistentAngerTarget(player.getUUID());
        piglin.setPersistentAngerEndTime(LEVEL.getGameTime() + 1000);
        tick(1);
        assertFalse(piglin.isAngryAt(player, LEVEL));
        assertFalse(player.hurt(player.damageSources().mobAttack(piglin), 0.1F));

        piglin.hurt(player.damageSources().playerAttack(player), 1.0F);
        assertTrue(player.hurt(player.damageSources().mobAttack(piglin), 0.1F));
    }

    @Test
    void voidEndsTheJourneyWhenTheClientContinues() {
        ServerPlayer player = join("Steve");
        blackout(player);
        // At y -200 the player is in the void; within 6 ticks they are kept alive at 1 health or
        // more with tags and effects stripped, and the client draws a fully black screen.
        player.teleportTo(0.5, -200.0, 0.5);
        tick(6);
        assertTrue(player.isAlive());
        assertTrue(player.getHealth() >= 1.0F);
        assertTrue(player.entityTags().isEmpty());
        assertTrue(player.getActiveEffectsMap().isEmpty());
        assertEquals(0xFF000000, Game.CLIENT.getLastFrame().fills().get(0).color());
        float health = player.getHealth();
        tick(20);
        assertEquals(health, player.getHealth(), "void damage blocked");

        // Sending the continue payload does not kill at once; the server handles it on the next
        // tick and the overlay clears the tick after.
        ClientPlayNetworking.send(new VoidEndingContinuePayload());
        assertTrue(player.isAlive(), "handled on the server's next turn");
        tick(1);
        assertFalse(player.isAlive());
        tick(1);
        assertTrue(Game.CLIENT.getLastFrame().fills().isEmpty());
    }

    @Test
    void joinSyncsTheProneStateAndWakesABlackoutCutShortByLeaving() {
        Game.reset();
        ServerPlayer tagged = new ServerPlayer(LEVEL, "Steve");
        // A player who joins already carrying WAKE_PRONE must make the client prone within one
        // tick.
        tagged.addTag(WAKE_PRONE);
        Game.place(tagged, Game.CLIENT);
        tick(1);
        assertTrue(LordeViaClient.shouldForceProneVisuals());

        ServerPlayer player = join("Alex");
        tick(1);
        assertFalse(LordeViaClient.shouldForceProneVisuals());
        blackout(player);
        // Leaving mid-blackout strips the tags and swimming at once, and the next join brings back
        // WAKE_PRONE and Suffering, as if the blackout had run its course.
        Game.SERVER.getPlayerList().remove(player);
        assertTrue(player.entityTags().isEmpty());
        assertFalse(player.isSwimming());
        tick(1);
        Game.place(player, Game.CLIENT);
        assertEquals(Set.of(WAKE_PRONE), player.entityTags());
        assertTrue(player.hasEffect(LordeVia.SUFFERING));
    }
}
