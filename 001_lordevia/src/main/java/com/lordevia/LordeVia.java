/*
 * Turns a player's death into survivable states, using Fabric API lifecycle, damage and networking
 * hooks. A non-void death is cancelled and becomes a 100-tick blackout. That is followed by a
 * prone wake-up and a suffering/adrenaline period, which ends either by recovery or by calling
 * method_5768. A void death is cancelled and starts a void-ending state, which the client learns
 * of through a payload and ends with a continue payload. All per-player progress lives in
 * PLAYER_STATES, which getOrCreateState fills lazily and rebuilds from the player's effects.
 * tickPlayers advances that state once per server tick and then prunes idle entries. The damage
 * hook reads the same state to block mob damage while the player is protected or a mob is
 * forgiven.
 */
package com.lordevia;

import com.lordevia.network.ProneSyncPayload;
import com.lordevia.network.VoidEndingContinuePayload;
import com.lordevia.network.VoidEndingSyncPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_4095;
import net.minecraft.class_4140;
import net.minecraft.class_5354;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;

public class LordeVia implements ModInitializer {
    public static final String MOD_ID = "lordevia";
    /**
     * Added during the blackout and swapped for WAKE_PRONE_TAG on wake-up; onPlayerJoin reads both
     * tags to decide the prone sync it sends.
     */
    public static final String BLACKOUT_TAG = MOD_ID + ":blackout_active";
    public static final String WAKE_PRONE_TAG = MOD_ID + ":wake_prone_active";

    private static final int TICKS_PER_SECOND = 20;
    /**
     * With TICKS_PER_SECOND at 20, the blackout lasts five seconds and the adrenaline counter runs
     * for 6000 ticks, five minutes.
     */
    private static final int BLACKOUT_DURATION_TICKS = 100;
    private static final int ADRENALINE_DURATION_TICKS = 6000;
    /**
     * Set on wake-up and counted down one per tick, forgiving neutral mobs on every remaining
     * tick; the attacker grace is a separate countdown for each mob, refreshed while the mob stays
     * focused on the player.
     */
    private static final int NEUTRAL_FORGIVE_GRACE_TICKS = 100;
    private static final int FORGIVEN_ATTACKER_GRACE_TICKS = 600;
    /**
     * Suffering ends early once the value from method_6032 reaches 8.0.
     */
    private static final float RECOVERY_HEALTH_THRESHOLD = 8.0f;

    /**
     * Both effects are registered in static initializers, so the holders exist before onInitialize
     * and are used to test, add and remove the effects on players.
     */
    public static final class_6880<class_1291> ADRENALINE = class_2378.method_47985(
            class_7923.field_41174,
            class_2960.method_60655(MOD_ID, "adrenaline"),
            new AdrenalineStatusEffect()
    );

    public static final class_6880<class_1291> SUFFERING = class_2378.method_47985(
            class_7923.field_41174,
            class_2960.method_60655(MOD_ID, "suffering"),
            new SufferingStatusEffect()
    );

    /**
     * Keyed by player UUID and held only in memory, so after a restart getOrCreateState rebuilds
     * entries from the player's effects. Entries are removed on a suffering death and in
     * cleanupInactivePlayers.
     */
    private static final Map<UUID, PlayerState> PLAYER_STATES = new HashMap<>();

    @Override
    public void onInitialize() {
        // Payload types must be registered before they are sent or received: two go server to
        // client and one goes client to server.
        PayloadTypeRegistry.playS2C().register(ProneSyncPayload.TYPE, ProneSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(VoidEndingSyncPayload.TYPE, VoidEndingSyncPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(VoidEndingContinuePayload.TYPE, VoidEndingContinuePayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(VoidEndingContinuePayload.TYPE, (payload, context) -> {
            // execute queues the work on the server, keeping it in step with the tick and event
            // handlers that share PLAYER_STATES.
            context.server().execute(() -> onVoidContinueRequested(context.player()));
        });

        // Returning false cancels the death. Void damage is checked first, so it starts the void
        // ending even during suffering. The one-shot allowFinalVoidDeath flag is consumed here, so
        // only the death that follows a continue request passes.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, damageAmount) -> {
            if (!(entity instanceof class_3222 player)) {
                return true;
            }

            PlayerState state = getOrCreateState(player);
            if (isVoidDamage(source)) {
                if (state.allowFinalVoidDeath) {
                    state.allowFinalVoidDeath = false;
                    return true;
                }
                if (hasTotemInHands(player)) {
                    return true;
                }
                triggerVoidEnding(player, state);
                return false;
            }

            // While the void ending is shown, every other death is cancelled, so the player stays
            // alive until continuing.
            if (state.voidEndingActive) {
                return false;
            }

            // A death during suffering, known by either the flag or the effect, is real: prone is
            // cleared and the state dropped, so the next life starts fresh.
            if (state.sufferingActive || player.method_6059(SUFFERING)) {
                clearProneState(player, state);
                PLAYER_STATES.remove(player.method_5667());
                return true;
            }

            if (hasTotemInHands(player)) {
                return true;
            }

            // For damage of type field_42342, the player must be moved to a shore spot. If the
            // search finds none, the death proceeds after prone is cleared.
            class_2338 drownedDestination = null;
            if (source.method_49708(class_8111.field_42342)) {
                drownedDestination = findNearestWaterEdgePosition(player);
                if (drownedDestination == null) {
                    clearProneState(player, state);
                    return true;
                }
            }

            triggerBlackout(player, state, drownedDestination);
            return false;
        });

        // Any player hitting a class_5354 entity first loses their own forgiveness protections,
        // whoever the victim is. For player victims that have state, the rules then run in order,
        // and the first match blocks the damage.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            class_1297 attacker = source.method_5529();
            if (attacker instanceof class_3222 attackingPlayer && entity instanceof class_5354) {
                revokeBlackoutProtections(attackingPlayer);
            }

            if (entity instanceof class_3222 player) {
                PlayerState state = PLAYER_STATES.get(player.method_5667());
                if (state == null) {
                    return true;
                }

                // Both method_5529 and method_5526 are checked, so a mob counts whether it is the
                // attacker or the direct source.
                boolean mobSource = source.method_5529() instanceof class_1308
                        || source.method_5526() instanceof class_1308;
                boolean neutralSource = source.method_5529() instanceof class_5354
                        || source.method_5526() instanceof class_5354;
            // Blanket mob protection holds only while the blackout counter runs; after wake-up
            // only forgiven mobs and the neutral grace block damage.
            boolean protectedState = state.blackoutTicks > 0;

            if (state.voidEndingActive && isVoidDamage(source)) {
                return false;
            }

            // Forgiven mobs are matched by method_5628 id, the key used in forgivenAttackerTicks.
            if (source.method_5529() instanceof class_1308 mobEntity
                    && state.forgivenAttackerTicks.containsKey(mobEntity.method_5628())) {
                return false;
            }

            if (source.method_5526() instanceof class_1308 directMob
                    && state.forgivenAttackerTicks.containsKey(directMob.method_5628())) {
                return false;
            }

            if (protectedState && mobSource) {
                return false;
            }

                // During the neutral grace that follows wake-up, damage from class_5354 sources is
                // blocked.
                if (state.neutralForgiveTicks > 0 && neutralSource) {
                    return false;
                }

                return true;
            }

            return true;
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> onPlayerJoin(handler.field_14140));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> onPlayerDisconnect(handler.field_14140));

        ServerTickEvents.START_SERVER_TICK.register(this::tickPlayers);
    }

    /**
     * Checks item field_8288 in either hand; when it is present, the death hook returns true and
     * leaves the death to proceed normally.
     */
    private boolean hasTotemInHands(class_3222 player) {
        return player.method_6047().method_31574(class_1802.field_8288)
                || player.method_6079().method_31574(class_1802.field_8288);
    }

    /**
     * Clears only the forgiveness grace and the forgiven-mob list; blackoutTicks stays, so mob
     * protection during a blackout is not revoked.
     */
    private void revokeBlackoutProtections(class_3222 player) {
        PlayerState state = PLAYER_STATES.get(player.method_5667());
        if (state == null) {
            return;
        }

        state.neutralForgiveTicks = 0;
        state.forgivenAttackerTicks.clear();
    }

    /**
     * State is set before the side effects, so rememberForgivenAttacker inside
     * resetHostilityAsIfPlayerDied finds the entry. The neutral grace is zeroed because the
     * blackout check covers mobs until wakeUp sets it to 100. WAKE_PRONE_TAG and
     * wakeProneUntilMoved are cleared because the blackout branch of tickPlayers holds the player
     * prone.
     */
    private void triggerBlackout(class_3222 player, PlayerState state, class_2338 drownedDestination) {
        state.blackoutTicks = BLACKOUT_DURATION_TICKS;
        state.adrenalineTicks = ADRENALINE_DURATION_TICKS;
        state.sufferingActive = true;
        state.neutralForgiveTicks = 0;

        player.method_6012();
        player.method_6033(1.0f);
        player.method_5780(BLACKOUT_TAG);
        player.method_5738(WAKE_PRONE_TAG);
        sendProneSync(player, true);
        state.wakeProneUntilMoved = false;
        state.lastWakeCheckPosition = null;

        halvePlayerTotalExperience(player);
        removeRandomHotbarItems(player, 3);

        if (drownedDestination != null) {
            teleportToShore(player, drownedDestination);
        }

        enforceLimitedNutrition(player);
        resetHostilityAsIfPlayerDied(player);
        applyBlackoutOverlayEffects(player);
        // Advances the time of the player's world through skipTime.
        skipTime(player.method_51469());
    }

    /**
     * All counters are zeroed, so nothing is pending when the ending closes; tickPlayers skips
     * void-ending players, so nothing would count down meanwhile. allowFinalVoidDeath stays false
     * until onVoidContinueRequested sets it.
     */
    private void triggerVoidEnding(class_3222 player, PlayerState state) {
        clearProneState(player, state);
        state.blackoutTicks = 0;
        state.adrenalineTicks = 0;
        state.sufferingActive = false;
        state.neutralForgiveTicks = 0;
        state.voidEndingActive = true;
        state.allowFinalVoidDeath = false;

        player.method_6033(Math.max(player.method_6032(), 1.0f));
        player.method_6012();
        sendVoidEndingSync(player, true);
    }

    /**
     * Integer division rounds down. For example, field_7495 = 25 gives a target of 12, and a delta
     * of -13 is passed to method_7255. A stored value of 0 or below gives a delta of 0, and no
     * call is made.
     */
    private void halvePlayerTotalExperience(class_3222 player) {
        int currentTotal = Math.max(0, player.field_7495);
        int targetTotal = currentTotal / 2;
        int delta = targetTotal - currentTotal;
        if (delta != 0) {
            player.method_7255(delta);
        }
    }

    /**
     * Only slots 0 to 8 that hold items are candidates. Removing each pick from the list prevents
     * a slot being chosen twice. With two filled slots and count 3, only two items are removed.
     */
    private void removeRandomHotbarItems(class_3222 player, int count) {
        List<Integer> filledHotbarSlots = new ArrayList<>();
        for (int slot = 0; slot < 9; slot++) {
            if (!player.method_31548().method_5438(slot).method_7960()) {
                filledHotbarSlots.add(slot);
            }
        }

        for (int removed = 0; removed < count && !filledHotbarSlots.isEmpty(); removed++) {
            int pickIndex = player.method_59922().method_43048(filledHotbarSlots.size());
            int slot = filledHotbarSlots.remove(pickIndex);
            player.method_31548().method_5447(slot, class_1799.field_8037);
        }

        player.field_7512.method_7623();
    }

    /**
     * Adding 0.5 to x and z centres the player on the block; the velocity is zeroed and field_6017
     * is reset before the player lands.
     */
    private void teleportToShore(class_3222 player, class_2338 destination) {
        player.method_5859(destination.method_10263() + 0.5, destination.method_10264(), destination.method_10260() + 0.5);
        player.method_18799(class_243.field_1353);
        player.field_6017 = 0.0;
    }

    /**
     * Searches square rings of radius 1 to 128 around the player's block, with the full vertical
     * span of -128 to 128 in each column. The player's own column, radius 0, is never examined. A
     * water cell must match field_15910, pass method_15771 and have method_22347 true above it.
     * One of its four horizontal neighbours, stepped up one block, must then be a valid stand
     * spot. The first match in ring order is returned. When nothing matches, about 66,000 columns
     * × 257 heights are examined inside the death event.
     */
    private class_2338 findNearestWaterEdgePosition(class_3222 player) {
        class_3218 world = player.method_51469();
        class_2338 origin = player.method_24515();
        int maxHorizontal = 128;
        int maxVertical = 128;

        for (int radius = 1; radius <= maxHorizontal; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // The loop covers the whole square, so this skips interior cells that were
                    // already scanned at smaller radii.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }

                    for (int dy = -maxVertical; dy <= maxVertical; dy++) {
                        class_2338 waterPos = origin.method_10069(dx, dy, dz);
                        class_3610 fluidState = world.method_8316(waterPos);
                        if (!fluidState.method_39360(class_3612.field_15910) || !fluidState.method_15771() || !world.method_22347(waterPos.method_10084())) {
                            continue;
                        }

                        for (class_2350 direction : class_2350.class_2353.field_11062) {
                            class_2338 standPos = waterPos.method_10093(direction).method_10084();
                            if (isValidStandPosition(world, standPos)) {
                                return standPos;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * The block below must pass method_26206 for its upward face, and both the feet block and the
     * head block must pass method_22347.
     */
    private boolean isValidStandPosition(class_3218 world, class_2338 feetPos) {
        class_2338 below = feetPos.method_10074();
        if (!world.method_8320(below).method_26206(world, below, class_2350.field_11036)) {
            return false;
        }

        return world.method_22347(feetPos) && world.method_22347(feetPos.method_10084());
    }

    /**
     * The player stays prone: sync is still true, and wakeProneUntilMoved holds them down until
     * they move. The baseline position is stored here, so movement is measured from the wake-up
     * spot. Nutrition and hostility resets are repeated because mobs may have re-targeted during
     * the blackout.
     */
    private void wakeUp(class_3222 player, PlayerState state) {
        player.method_5738(BLACKOUT_TAG);
        player.method_5780(WAKE_PRONE_TAG);
        sendProneSync(player, true);
        enforceLimitedNutrition(player);
        resetHostilityAsIfPlayerDied(player);
        state.neutralForgiveTicks = NEUTRAL_FORGIVE_GRACE_TICKS;
        state.wakeProneUntilMoved = true;
        state.lastWakeCheckPosition = player.method_19538();
        ensurePersistentEffects(player, state);
        applySufferingSlowdown(player);
    }

    /**
     * Void-ending players are skipped entirely, so their counters freeze. Forgiven attackers are
     * enforced every tick, not only during a blackout. The blackout branch ends with continue, so
     * the adrenaline counter does not drop until wakeUp first calls ensurePersistentEffects.
     */
    private void tickPlayers(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            PlayerState state = getOrCreateState(player);
            if (state == null) {
                continue;
            }

            if (state.voidEndingActive) {
                continue;
            }

            enforceForgivenAttackers(server, player, state);

            if (state.blackoutTicks > 0) {
                player.method_5796(true);

                state.blackoutTicks--;
                pacifyNearbyMobs(player);

                // The overlay lasts 60 ticks, shorter than the 100-tick blackout. It is reapplied
                // when field_5909 is missing or below amplifier 6, which also raises the level-2
                // suffering slowdown.
                if (!player.method_6059(class_1294.field_5909) || player.method_6112(class_1294.field_5909).method_5578() < 6) {
                    applyBlackoutOverlayEffects(player);
                }

                // Wake-up happens on the tick the counter reaches zero; a blackout left unfinished
                // by a disconnect is completed in onPlayerJoin instead.
                if (state.blackoutTicks == 0) {
                    wakeUp(player, state);
                }
                continue;
            }

            // The first movement check compares against the wake-up position. Once horizontal
            // movement is seen, the tag, the prone flag and the client sync are all cleared
            // together.
            if (state.wakeProneUntilMoved) {
                player.method_5796(true);
                if (hasPlayerMovedSinceWake(player, state)) {
                    player.method_5738(WAKE_PRONE_TAG);
                    player.method_5796(false);
                    sendProneSync(player, false);
                    state.wakeProneUntilMoved = false;
                    state.lastWakeCheckPosition = null;
                }
            }

            // Each of these ticks scans every mob in every world, for up to 100 ticks after
            // waking.
            if (state.neutralForgiveTicks > 0) {
                state.neutralForgiveTicks--;
                forgiveNeutralMobsInAllLevels(player);
            }

            ensurePersistentEffects(player, state);

            if (state.sufferingActive) {
                // The counter was just decremented by ensurePersistentEffects. The flag is cleared
                // before method_5768; the death hook still lets a death pass while the SUFFERING
                // effect is present.
                if (state.adrenalineTicks <= 0) {
                    state.sufferingActive = false;
                    player.method_5768(player.method_51469());
                    continue;
                }

                // The slowdown is refreshed only when missing or weaker than amplifier 2, so a
                // stronger blackout slowness is not downgraded.
                if (!player.method_6059(class_1294.field_5909) || player.method_6112(class_1294.field_5909).method_5578() < 2) {
                    applySufferingSlowdown(player);
                }

                // Recovery clears both counters and all three effects. Without the removals,
                // getOrCreateState would restore sufferingActive from a lingering effect.
                if (player.method_6032() >= RECOVERY_HEALTH_THRESHOLD) {
                    state.sufferingActive = false;
                    state.adrenalineTicks = 0;
                    player.method_6016(SUFFERING);
                    player.method_6016(ADRENALINE);
                    player.method_6016(class_1294.field_5909);
                    player.method_64398(class_2561.method_43470("Your suffering subsides."));
                }
            }
        }

        // Pruning runs after the loop, so an entry removed here is recreated on the next tick if
        // the player is still online.
        cleanupInactivePlayers(server);
    }

    /**
     * Each call uses up one tick of the adrenaline counter. The effect is reapplied only when
     * absent, lasting at least 60 ticks; a counter of 30 gives a 60-tick effect. Suffering is
     * given Integer.MAX_VALUE duration because only the code here decides when it ends.
     */
    private void ensurePersistentEffects(class_3222 player, PlayerState state) {
        if (state.adrenalineTicks > 0) {
            state.adrenalineTicks--;
            if (!player.method_6059(ADRENALINE)) {
                player.method_6092(new class_1293(ADRENALINE, Math.max(60, state.adrenalineTicks), 0, true, true, true));
            }
        } else {
            player.method_6016(ADRENALINE);
        }

        if (state.sufferingActive && !player.method_6059(SUFFERING)) {
            player.method_6092(new class_1293(SUFFERING, Integer.MAX_VALUE, 0, true, true, true));
        }
    }

    /**
     * field_5916 and field_5909 at amplifier 6 for 60 ticks; tickPlayers and onPlayerJoin test for
     * that amplifier 6.
     */
    private void applyBlackoutOverlayEffects(class_3222 player) {
        player.method_6092(new class_1293(class_1294.field_5916, 60, 0, true, false, false));
        player.method_6092(new class_1293(class_1294.field_5909, 60, 6, true, false, false));
    }

    private void applySufferingSlowdown(class_3222 player) {
        player.method_6092(new class_1293(class_1294.field_5909, 40, 2, true, false, false));
    }

    /**
     * Covers every class_1308 inside the player's bounding box expanded by 32 blocks, calming them
     * on each blackout tick.
     */
    private void pacifyNearbyMobs(class_3222 player) {
        for (class_1308 mob : player.method_51469().method_18467(
                class_1308.class,
                player.method_5829().method_1014(32.0)
        )) {
            clearMobHostilityAgainstPlayer(mob, player);
            if (mob instanceof class_5354 neutralMob) {
                forceForgiveNeutralMob(player, mob, neutralMob);
            }
        }
    }

    /**
     * With a server, every mob in every world is checked. Focused attackers are recorded before
     * their hostility is cleared, because clearing first would make shouldTrackForgivenAttacker
     * false. Without a server, only the player's world is covered, and only
     * clearMobHostilityAgainstPlayer records mobs.
     */
    private void resetHostilityAsIfPlayerDied(class_3222 player) {
        MinecraftServer server = player.method_51469().method_8503();
        if (server != null) {
            for (class_3218 world : server.method_3738()) {
                for (class_1297 entity : world.method_27909()) {
                    if (entity instanceof class_1308 mob) {
                        if (shouldTrackForgivenAttacker(mob, player)) {
                            rememberForgivenAttacker(player, mob);
                        }
                        clearMobHostilityAgainstPlayer(mob, player);
                        if (mob instanceof class_5354 neutralMob) {
                            forceForgiveNeutralMob(player, mob, neutralMob);
                        }
                    }
                }
            }
            return;
        }

        for (class_1297 entity : player.method_51469().method_27909()) {
            if (entity instanceof class_1308 mob) {
                clearMobHostilityAgainstPlayer(mob, player);
                if (mob instanceof class_5354 neutralMob) {
                    forceForgiveNeutralMob(player, mob, neutralMob);
                }
            }
        }
    }

    private void forgiveNeutralMobsInAllLevels(class_3222 player) {
        MinecraftServer server = player.method_51469().method_8503();
        if (server == null) {
            return;
        }

        for (class_3218 world : server.method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                if (entity instanceof class_1308 mob && mob instanceof class_5354 neutralMob) {
                    forceForgiveNeutralMob(player, mob, neutralMob);
                }
            }
        }
    }

    /**
     * If method_29515 still reports the player after these resets, the full hostility clearing
     * runs as well.
     */
    private void forceForgiveNeutralMob(class_3222 player, class_1308 mob, class_5354 neutralMob) {
        neutralMob.method_29516(player.method_51469(), player);
        neutralMob.method_29922();
        neutralMob.method_6015(null);
        neutralMob.method_29514(0);
        neutralMob.method_29513(null);
        if (neutralMob.method_29515(player, player.method_51469())) {
            clearMobHostilityAgainstPlayer(mob, player);
        }
    }

    /**
     * Targeting and aggression are captured before clearing, so such mobs are recorded and blocked
     * from damaging the player for 600 ticks. Target memories are erased only when they point at
     * this player, but the other four memories are erased whatever they hold.
     */
    private void clearMobHostilityAgainstPlayer(class_1308 mob, class_3222 player) {
        boolean wasTargeting = mob.method_5968() == player;
        boolean wasAggressive = mob.method_6510();
        if (wasTargeting || wasAggressive) {
            rememberForgivenAttacker(player, mob);
        }

        if (mob.method_5968() == player) {
            mob.method_5980(null);
        }
        mob.method_19540(false);
        mob.method_6015(null);
        mob.method_6114(null);
        mob.method_5942().method_6340();

        class_4095<?> brain = mob.method_18868();
        safeClearTargetMemory(brain, class_4140.field_22355, player);
        safeClearTargetMemory(brain, class_4140.field_18452, player);
        safeEraseMemory(brain, class_4140.field_18451);
        safeEraseMemory(brain, class_4140.field_22354);
        safeEraseMemory(brain, class_4140.field_55958);
        safeEraseMemory(brain, class_4140.field_22333);
    }

    private boolean isMemoryTargetingPlayer(Optional<? extends class_1309> memory, class_3222 player) {
        // Identity comparison: only this exact player instance matches.
        return memory.isPresent() && memory.get() == player;
    }

    /**
     * Only IllegalStateException is swallowed; any other exception from the brain still
     * propagates.
     */
    private <T> void safeEraseMemory(class_4095<?> brain, class_4140<T> memoryType) {
        try {
            brain.method_18875(memoryType);
        } catch (IllegalStateException ignored) {
            // the brain may not support this memory type
        }
    }

    private void safeClearTargetMemory(class_4095<?> brain, class_4140<class_1309> memoryType, class_3222 player) {
        try {
            if (isMemoryTargetingPlayer(brain.method_18904(memoryType), player)) {
                brain.method_18875(memoryType);
            }
        } catch (IllegalStateException ignored) {
            // the brain may not support this memory type
        }
    }

    /**
     * Does nothing if the player has no state. put overwrites, so recording a mob again resets its
     * grace to 600.
     */
    private void rememberForgivenAttacker(class_3222 player, class_1308 mob) {
        PlayerState state = PLAYER_STATES.get(player.method_5667());
        if (state != null) {
            state.forgivenAttackerTicks.put(mob.method_5628(), FORGIVEN_ATTACKER_GRACE_TICKS);
        }
    }

    /**
     * Each tick takes one from every entry, and an entry is removed on the tick it would reach
     * zero; 600 lasts 600 ticks. Focus is read before clearing, so a mob that is still hostile is
     * reset to a full 600. The put inside rememberForgivenAttacker only hits an existing key, so
     * the map's structure and the iterator are unaffected. Mobs that cannot be found keep counting
     * down.
     */
    private void enforceForgivenAttackers(MinecraftServer server, class_3222 player, PlayerState state) {
        Iterator<Map.Entry<Integer, Integer>> iterator = state.forgivenAttackerTicks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> entry = iterator.next();
            int mobId = entry.getKey();
            int ticksLeft = entry.getValue() - 1;
            if (ticksLeft <= 0) {
                iterator.remove();
                continue;
            }

            entry.setValue(ticksLeft);
            class_1308 mob = findMobById(server, mobId);
            if (mob == null) {
                continue;
            }

            boolean stillFocused = shouldTrackForgivenAttacker(mob, player);
            clearMobHostilityAgainstPlayer(mob, player);
            if (mob instanceof class_5354 neutralMob) {
                forceForgiveNeutralMob(player, mob, neutralMob);
            }
            if (stillFocused) {
                entry.setValue(FORGIVEN_ATTACKER_GRACE_TICKS);
            }
        }
    }

    /**
     * A mob counts as focused if it targets the player, is aggressive at all, is reported by
     * method_29515 for the player, or has field_22333 memory holding the player's UUID.
     */
    private boolean shouldTrackForgivenAttacker(class_1308 mob, class_3222 player) {
        if (mob.method_5968() == player || mob.method_6510()) {
            return true;
        }

        if (mob instanceof class_5354 neutralMob && neutralMob.method_29515(player, player.method_51469())) {
            return true;
        }

        try {
            Optional<UUID> maybeAngryAt = mob.method_18868().method_18904(class_4140.field_22333);
            return maybeAngryAt.isPresent() && maybeAngryAt.get().equals(player.method_5667());
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    /**
     * Returns the first world's match for the id, or null if no world holds a class_1308 with it.
     */
    private class_1308 findMobById(MinecraftServer server, int id) {
        for (class_3218 world : server.method_3738()) {
            class_1297 entity = world.method_8469(id);
            if (entity instanceof class_1308 mob) {
                return mob;
            }
        }

        return null;
    }

    /**
     * Applied at blackout and again at wake-up: method_7580(6) and method_7581(0.0f) on
     * method_7344.
     */
    private void enforceLimitedNutrition(class_3222 player) {
        player.method_7344().method_7580(6);
        player.method_7344().method_7581(0.0f);
    }

    private void skipTime(class_3218 world) {
        // The hours are method_43048(11) plus 2. If it returns 4, then 6 hours gives 6000 ticks
        // added to method_8532.
        int hoursToSkip = world.method_8409().method_43048(11) + 2;
        long ticksToSkip = hoursToSkip * 1000L;
        world.method_29199(world.method_8532() + ticksToSkip);
    }

    /**
     * Online entries are removed once no counter, flag or forgiven mob remains active.
     */
    private void cleanupInactivePlayers(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PlayerState>> iterator = PLAYER_STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PlayerState> entry = iterator.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null) {
                // A blackout cut short by leaving is finished when the player joins again.
                if (entry.getValue().blackoutTicks <= 0) {
                    iterator.remove();
                }
                continue;
            }

            PlayerState state = entry.getValue();
            boolean active = state.blackoutTicks > 0 || state.adrenalineTicks > 0 || state.sufferingActive
                    || state.voidEndingActive || state.wakeProneUntilMoved || state.neutralForgiveTicks > 0
                    || !state.forgivenAttackerTicks.isEmpty();
            if (!active) {
                iterator.remove();
            }
        }
    }

    /**
     * Never returns null. A present SUFFERING effect sets the flag, and the adrenaline counter is
     * raised to the effect's remaining method_5584 duration. This rebuilds state that the
     * in-memory map lost across a restart or removal.
     */
    private PlayerState getOrCreateState(class_3222 player) {
        UUID playerId = player.method_5667();
        PlayerState state = PLAYER_STATES.computeIfAbsent(playerId, ignored -> new PlayerState());

        if (player.method_6059(SUFFERING)) {
            state.sufferingActive = true;
        }

        class_1293 adrenaline = player.method_6112(ADRENALINE);
        if (adrenaline != null) {
            state.adrenalineTicks = Math.max(state.adrenalineTicks, adrenaline.method_5584());
        }

        return state;
    }

    private void onPlayerJoin(class_3222 player) {
        PlayerState state = getOrCreateState(player);
        // Prone sync comes from the tags stored on the player, while the void-ending sync comes
        // from in-memory state.
        sendProneSync(player, player.method_5752().contains(BLACKOUT_TAG) || player.method_5752().contains(WAKE_PRONE_TAG));
        sendVoidEndingSync(player, state.voidEndingActive);
        // The rest of a blackout cut short by leaving is skipped: its blindness and the strong
        // slowness are removed, and the player wakes at once. Slowness below amplifier 6 is kept,
        // since that is the suffering slowdown.
        if (state.blackoutTicks > 0) {
            state.blackoutTicks = 0;
            player.method_5738(BLACKOUT_TAG);
            player.method_6016(class_1294.field_5916);
            class_1293 slowness = player.method_6112(class_1294.field_5909);
            if (slowness != null && slowness.method_5578() >= 6) {
                player.method_6016(class_1294.field_5909);
            }
            wakeUp(player, state);
        }
    }

    /**
     * clearProneState tolerates a null state; sending the prone sync tells the client to drop
     * prone on its way out.
     */
    private void onPlayerDisconnect(class_3222 player) {
        PlayerState state = PLAYER_STATES.get(player.method_5667());
        if (state != null) {
            state.wakeProneUntilMoved = false;
            state.lastWakeCheckPosition = null;
        }
        clearProneState(player, state);
    }

    /**
     * Removes both tags, turns off method_5796 and tells the client, so no prone state survives a
     * death or void ending.
     */
    private void clearProneState(class_3222 player, PlayerState state) {
        player.method_5738(BLACKOUT_TAG);
        player.method_5738(WAKE_PRONE_TAG);
        player.method_5796(false);
        sendProneSync(player, false);
        if (state != null) {
            state.wakeProneUntilMoved = false;
            state.lastWakeCheckPosition = null;
        }
    }

    private void sendProneSync(class_3222 player, boolean active) {
        ServerPlayNetworking.send(player, new ProneSyncPayload(active));
    }

    private void sendVoidEndingSync(class_3222 player, boolean active) {
        ServerPlayNetworking.send(player, new VoidEndingSyncPayload(active));
    }

    /**
     * Void damage is recognised only by the field_42347 type key.
     */
    private boolean isVoidDamage(class_1282 source) {
        return source.method_49708(class_8111.field_42347);
    }

    /**
     * Ignored unless the void ending is active, so duplicate or stray continue packets do nothing.
     * The flags change before the damage is dealt, so the death hook lets exactly one void death
     * through. method_5768 is the fallback if the player survives the damage.
     */
    private void onVoidContinueRequested(class_3222 player) {
        PlayerState state = PLAYER_STATES.get(player.method_5667());
        if (state == null || !state.voidEndingActive) {
            return;
        }

        state.voidEndingActive = false;
        state.allowFinalVoidDeath = true;
        sendVoidEndingSync(player, false);
        player.method_64419(player.method_48923().method_48829(), Float.MAX_VALUE);
        if (player.method_5805()) {
            player.method_5768(player.method_51469());
        }
    }

    /**
     * Compares against the position from the previous call and then moves the baseline, so
     * movement is judged tick to tick. Only x and z count: dx = dz = 0.005 gives 0.00005, below
     * 0.0001, so it is not movement.
     */
    private boolean hasPlayerMovedSinceWake(class_3222 player, PlayerState state) {
        class_243 current = player.method_19538();
        class_243 previous = state.lastWakeCheckPosition;
        state.lastWakeCheckPosition = current;
        if (previous == null) {
            return false;
        }

        double dx = current.field_1352 - previous.field_1352;
        double dz = current.field_1350 - previous.field_1350;
        return (dx * dx) + (dz * dz) > 0.0001;
    }

    /**
     * Mutable per-player progress, owned by PLAYER_STATES and changed only by the outer class.
     */
    private static final class PlayerState {
        private int blackoutTicks;
        private int adrenalineTicks;
        private boolean sufferingActive;
        private int neutralForgiveTicks;
        private boolean wakeProneUntilMoved;
        private class_243 lastWakeCheckPosition;
        private boolean voidEndingActive;
        private boolean allowFinalVoidDeath;
        /**
         * Maps a mob's method_5628 id to its remaining forgiveness ticks.
         */
        private final Map<Integer, Integer> forgivenAttackerTicks = new HashMap<>();
    }
}
