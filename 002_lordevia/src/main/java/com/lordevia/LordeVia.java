/*
 * Replaces a player's lethal damage with a short blackout, or with a void-ending screen when the
 * damage is void damage. Per-player state lives in a static map keyed by UUID. The ALLOW_DEATH
 * handler cancels a death and starts one of these modes, and the ALLOW_DAMAGE handler then filters
 * mob damage while the player is protected. Each server tick counts the blackout down, wakes the
 * player into a prone pose that lasts until they move, and runs adrenaline and suffering until the
 * player either reaches eight health or is killed. A client "continue" packet ends the void screen
 * with a real void death, and the map is pruned at the end of every tick.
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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

public class LordeVia implements ModInitializer {
    public static final String MOD_ID = "lordevia";
    /**
     * Entity tags are saved with the player, so onPlayerJoin reads these two tags to decide
     * whether to put the client back into the prone view.
     */
    public static final String BLACKOUT_TAG = MOD_ID + ":blackout_active";
    public static final String WAKE_PRONE_TAG = MOD_ID + ":wake_prone_active";

    private static final int TICKS_PER_SECOND = 20;
    /**
     * 5 × 20 = 100 ticks of blackout.
     */
    private static final int BLACKOUT_DURATION_TICKS = 5 * TICKS_PER_SECOND;
    /**
     * 300 × 20 = 6000 ticks; the tick loop only counts this down after the player wakes, because
     * the blackout branch skips ensurePersistentEffects.
     */
    private static final int ADRENALINE_DURATION_TICKS = 300 * TICKS_PER_SECOND;
    /**
     * 100 ticks after waking during which neutral mobs are forced to forgive the player each tick.
     */
    private static final int NEUTRAL_FORGIVE_GRACE_TICKS = 5 * TICKS_PER_SECOND;
    /**
     * 600 ticks for each forgiven mob; the entry's timer is reset to this while the mob stays
     * focused on the player.
     */
    private static final int FORGIVEN_ATTACKER_GRACE_TICKS = 30 * TICKS_PER_SECOND;
    /**
     * Health is counted in half-hearts, so 8.0 is four hearts; reaching it ends suffering.
     */
    private static final float RECOVERY_HEALTH_THRESHOLD = 8.0f;

    public static final ResourceKey<MobEffect> ADRENALINE_KEY = ResourceKey.create(
            Registries.MOB_EFFECT, Identifier.fromNamespaceAndPath(MOD_ID, "adrenaline"));
    public static final ResourceKey<MobEffect> SUFFERING_KEY = ResourceKey.create(
            Registries.MOB_EFFECT, Identifier.fromNamespaceAndPath(MOD_ID, "suffering"));

    private static final MobEffect ADRENALINE_EFFECT = new AdrenalineStatusEffect();
    private static final MobEffect SUFFERING_EFFECT = new SufferingStatusEffect();

    public static final Holder<MobEffect> ADRENALINE;
    public static final Holder<MobEffect> SUFFERING;

    /**
     * A plain HashMap; the packet receiver hops to the server thread with execute before it
     * touches this map or the player.
     */
    private static final Map<UUID, PlayerState> PLAYER_STATES = new HashMap<>();

    static {
        // Runs when the class loads, before onInitialize; orElseThrow makes class loading fail if
        // the registered effect cannot be looked up again as a Holder.
        Registry.register(BuiltInRegistries.MOB_EFFECT, ADRENALINE_KEY, ADRENALINE_EFFECT);
        Registry.register(BuiltInRegistries.MOB_EFFECT, SUFFERING_KEY, SUFFERING_EFFECT);
        ADRENALINE = BuiltInRegistries.MOB_EFFECT.get(ADRENALINE_KEY.identifier()).orElseThrow();
        SUFFERING = BuiltInRegistries.MOB_EFFECT.get(SUFFERING_KEY.identifier()).orElseThrow();
    }

    @Override
    public void onInitialize() {
        // Payload types must be registered on both directions before ServerPlayNetworking.send or
        // the receiver can use them.
        PayloadTypeRegistry.clientboundPlay().register(ProneSyncPayload.TYPE, ProneSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(VoidEndingSyncPayload.TYPE, VoidEndingSyncPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(VoidEndingContinuePayload.TYPE, VoidEndingContinuePayload.CODEC);

        // The continue request is deferred onto the server thread so that state and player changes
        // happen there.
        ServerPlayNetworking.registerGlobalReceiver(VoidEndingContinuePayload.TYPE,
                (payload, context) -> context.server().execute(() -> onVoidContinueRequested(context.player())));

        // Returning false cancels the death. The checks run in a fixed order: void handling comes
        // first, so even a suffering player who falls out of the world gets the void ending
        // instead of a plain death.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, damageAmount) -> {
            if (!(entity instanceof ServerPlayer player)) {
                return true;
            }

            PlayerState state = getOrCreateState(player);

            if (isVoidDamage(source)) {
                // One-shot flag set by onVoidContinueRequested so that its forced void hit is
                // allowed to kill; it is cleared here so the next void death is intercepted again.
                if (state.allowFinalVoidDeath) {
                    state.allowFinalVoidDeath = false;
                    return true;
                }

                // With a totem of undying held, the death is not intercepted and is left to normal
                // handling.
                if (hasTotemInHands(player)) {
                    return true;
                }

                triggerVoidEnding(player, state);
                return false;
            }

            // While the void screen is open, every other lethal hit is cancelled too.
            if (state.voidEndingActive) {
                return false;
            }

            // A second lethal hit while already suffering is a real death.
            if (state.sufferingActive || player.hasEffect(SUFFERING)) {
                // Removing the map entry here drops all timers and forgiven mobs with the death.
                clearProneState(player, state);
                PLAYER_STATES.remove(player.getUUID());
                return true;
            }

            if (hasTotemInHands(player)) {
                return true;
            }

            BlockPos drownedDestination = null;
            // Drowning moves the player to shore; when no shore is found within range, the player
            // simply dies.
            if (source.is(DamageTypes.DROWN)) {
                drownedDestination = findNearestWaterEdgePosition(player);
                if (drownedDestination == null) {
                    clearProneState(player, state);
                    return true;
                }
            }

            triggerBlackout(player, state, drownedDestination);
            return false;
        });

        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Runs before the victim check, so any player who damages any neutral mob immediately
            // loses their neutral grace and forgiven-mob list.
            if (source.getEntity() instanceof ServerPlayer attackingPlayer && entity instanceof NeutralMob) {
                revokeBlackoutProtections(attackingPlayer);
            }

            if (!(entity instanceof ServerPlayer player)) {
                return true;
            }

            // Uses get rather than getOrCreateState, so a player without tracked state takes all
            // damage and no entry is created here.
            PlayerState state = PLAYER_STATES.get(player.getUUID());
            if (state == null) {
                return true;
            }

            // Checking both the causing and the direct entity covers melee hits and projectiles
            // fired by a mob.
            boolean mobSource = source.getEntity() instanceof Mob || source.getDirectEntity() instanceof Mob;
            boolean neutralSource = source.getEntity() instanceof NeutralMob || source.getDirectEntity() instanceof NeutralMob;

            boolean protectedState = state.blackoutTicks > 0;

            if (state.voidEndingActive && isVoidDamage(source)) {
                return false;
            }

            // Mobs recorded in forgivenAttackerTicks cannot hurt the player for as long as their
            // entry exists, even after the blackout is over.
            if (source.getEntity() instanceof Mob mobEntity && state.forgivenAttackerTicks.containsKey(mobEntity.getId())) {
                return false;
            }

            if (source.getDirectEntity() instanceof Mob directMob && state.forgivenAttackerTicks.containsKey(directMob.getId())) {
                return false;
            }

            // During the blackout itself, every mob source is blocked, not only forgiven ones.
            if (protectedState && mobSource) {
                return false;
            }

            if (state.neutralForgiveTicks > 0 && neutralSource) {
                return false;
            }

            return true;
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> onPlayerJoin(handler.player));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> onPlayerDisconnect(handler.player));

        ServerTickEvents.START_SERVER_TICK.register(this::tickPlayers);
    }

    private boolean hasTotemInHands(ServerPlayer player) {
        return player.getMainHandItem().is(Items.TOTEM_OF_UNDYING)
                || player.getOffhandItem().is(Items.TOTEM_OF_UNDYING);
    }

    /**
     * Leaves blackoutTicks untouched, so mob damage is still blocked during an ongoing blackout.
     */
    private void revokeBlackoutProtections(ServerPlayer player) {
        PlayerState state = PLAYER_STATES.get(player.getUUID());
        if (state == null) {
            return;
        }
        state.neutralForgiveTicks = 0;
        state.forgivenAttackerTicks.clear();
    }

    private void triggerBlackout(ServerPlayer player, PlayerState state, BlockPos drownedDestination) {
        // Sets both timers and the suffering flag before the hostility reset below, because
        // rememberForgivenAttacker writes into this same state.
        state.blackoutTicks = BLACKOUT_DURATION_TICKS;
        state.adrenalineTicks = ADRENALINE_DURATION_TICKS;
        state.sufferingActive = true;
        state.neutralForgiveTicks = 0;
        // Clears every effect first so the overlay and later adrenaline and suffering effects
        // start fresh; adrenaline is not reapplied until wake-up.
        player.removeAllEffects();
        player.setHealth(1.0f);
        player.addTag(BLACKOUT_TAG);
        player.removeTag(WAKE_PRONE_TAG);
        // The client is told to show the prone view at once; the WAKE_PRONE tag is removed because
        // it belongs to the later post-wake phase.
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
        // Skips time in the level the player is in at this point, which is after any shore
        // teleport.
        skipTime(player.level());
    }

    private void triggerVoidEnding(ServerPlayer player, PlayerState state) {
        // Zeroes every timer so that the tick loop, which skips players with voidEndingActive set,
        // leaves nothing running behind the screen.
        clearProneState(player, state);
        state.blackoutTicks = 0;
        state.adrenalineTicks = 0;
        state.sufferingActive = false;
        state.neutralForgiveTicks = 0;
        state.voidEndingActive = true;
        state.allowFinalVoidDeath = false;

        // Keeps the current health when it is above one, and raises it to one otherwise.
        player.setHealth(Math.max(player.getHealth(), 1.0f));
        player.removeAllEffects();
        sendVoidEndingSync(player, true);
    }

    private void halvePlayerTotalExperience(ServerPlayer player) {
        // Works through giveExperiencePoints with a negative delta. For example, 37 gives a target
        // of 18 and a delta of −19; integer division turns 1 into 0, and 0 stays unchanged.
        int currentTotal = Math.max(0, player.totalExperience);
        int targetTotal = currentTotal / 2;
        int delta = targetTotal - currentTotal;
        if (delta != 0) {
            player.giveExperiencePoints(delta);
        }
    }

    /**
     * Collects the filled hotbar slots 0–8, then removes picks without replacement so no slot is
     * cleared twice. With only 2 filled slots and count 3, both are cleared and the loop stops
     * when the list is empty.
     */
    private void removeRandomHotbarItems(ServerPlayer player, int count) {
        List<Integer> filledHotbarSlots = new ArrayList<>();
        for (int slot = 0; slot < 9; slot++) {
            if (!player.getInventory().getItem(slot).isEmpty()) {
                filledHotbarSlots.add(slot);
            }
        }

        for (int removed = 0; removed < count && !filledHotbarSlots.isEmpty(); removed++) {
            int pickIndex = player.getRandom().nextInt(filledHotbarSlots.size());
            int slot = filledHotbarSlots.remove(pickIndex);
            player.getInventory().setItem(slot, ItemStack.EMPTY);
        }

        // Pushes the changed slots to the client's open menu.
        player.containerMenu.broadcastChanges();
    }

    private void teleportToShore(ServerPlayer player, BlockPos destination) {
        // Adds 0.5 to X and Z to centre the player on the block; resetting velocity and fall
        // distance keeps earlier motion from carrying over after the teleport.
        player.teleportTo(destination.getX() + 0.5, destination.getY(), destination.getZ() + 0.5);
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0;
    }

    // Searches outward in square rings for a water source with solid, open ground beside it.
    private BlockPos findNearestWaterEdgePosition(ServerPlayer player) {
        ServerLevel level = player.level();
        BlockPos origin = player.blockPosition();

        // The ring count and the vertical span give up to 66,048 columns × 257 heights, about 17
        // million fluid lookups on the death tick when nothing is found.
        int maxHorizontal = 128;
        int maxVertical = 128;

        for (int radius = 1; radius <= maxHorizontal; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Keeps only the cells on the ring's edge. For example, radius 2 visits 16 of
                    // its 25 cells. The player's own column (dx = dz = 0) is never checked.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }

                    // Heights are scanned from lowest to highest and the first match returns, so
                    // within a ring the result follows loop order rather than true distance.
                    for (int dy = -maxVertical; dy <= maxVertical; dy++) {
                        BlockPos waterPos = origin.offset(dx, dy, dz);
                        FluidState fluid = level.getFluidState(waterPos);
                        if (!fluid.is(Fluids.WATER) || !fluid.isSource()) {
                            continue;
                        }

                        // The water must be open to the air, so a source under a block is passed
                        // over.
                        if (!level.isEmptyBlock(waterPos.above())) {
                            continue;
                        }

                        // The stand spot is one block up and one block beside the water, tried in
                        // each horizontal direction in turn.
                        for (Direction direction : Direction.Plane.HORIZONTAL) {
                            BlockPos standPos = waterPos.relative(direction).above();
                            if (isValidStandPosition(level, standPos)) {
                                return standPos;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    private boolean isValidStandPosition(ServerLevel level, BlockPos feetPos) {
        BlockPos below = feetPos.below();
        // The block below needs a sturdy top face, and the two blocks above it must be empty to
        // fit a standing player.
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
            return false;
        }

        return level.isEmptyBlock(feetPos) && level.isEmptyBlock(feetPos.above());
    }

    /**
     * Swaps the blackout tag for the wake-prone tag and resets hostility a second time for mobs
     * that aggroed during the blackout. It records the current position as the first sample for
     * movement detection and starts the 100-tick neutral grace.
     */
    private void wakeUp(ServerPlayer player, PlayerState state) {
        player.removeTag(BLACKOUT_TAG);
        player.addTag(WAKE_PRONE_TAG);
        sendProneSync(player, true);
        enforceLimitedNutrition(player);
        resetHostilityAsIfPlayerDied(player);
        state.neutralForgiveTicks = NEUTRAL_FORGIVE_GRACE_TICKS;
        state.wakeProneUntilMoved = true;
        state.lastWakeCheckPosition = player.position();
        // This is the first adrenaline decrement since the blackout began, and it reapplies the
        // adrenaline effect that removeAllEffects stripped.
        ensurePersistentEffects(player, state);
        applySufferingSlowdown(player);
    }

    private void tickPlayers(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Creates an entry for every online player on every tick; cleanupInactivePlayers at
            // the end removes the ones with nothing active.
            PlayerState state = getOrCreateState(player);
            if (state == null || state.voidEndingActive) {
                continue;
            }

            // Forgiven mobs are kept calm on every tick, including blackout ticks.
            enforceForgivenAttackers(server, player, state);

            if (state.blackoutTicks > 0) {
                player.setSwimming(true);
                state.blackoutTicks--;
                pacifyNearbyMobs(player);

                // The overlay lasts 60 ticks and is only reapplied once the slowness is gone or
                // weaker than amplifier 6. Over the 100-tick blackout it is therefore applied at
                // trigger time and again after it expires.
                if (!player.hasEffect(MobEffects.SLOWNESS)
                        || player.getEffect(MobEffects.SLOWNESS).getAmplifier() < 6) {
                    applyBlackoutOverlayEffects(player);
                }

                // The tick on which the counter reaches zero wakes the player; continue skips the
                // rest of the loop for that tick.
                if (state.blackoutTicks == 0) {
                    wakeUp(player, state);
                }
                continue;
            }

            if (state.wakeProneUntilMoved) {
                player.setSwimming(true);
                // Checked every tick; the stored position is replaced on each call, so movement is
                // measured against the previous tick.
                if (hasPlayerMovedSinceWake(player, state)) {
                    player.removeTag(WAKE_PRONE_TAG);
                    player.setSwimming(false);
                    sendProneSync(player, false);
                    state.wakeProneUntilMoved = false;
                    state.lastWakeCheckPosition = null;
                }
            }

            if (state.neutralForgiveTicks > 0) {
                state.neutralForgiveTicks--;
                forgiveNeutralMobsInAllLevels(player);
            }

            ensurePersistentEffects(player, state);

            if (state.sufferingActive) {
                // sufferingActive is cleared before kill, but the SUFFERING effect is still on the
                // player, so the ALLOW_DEATH handler's suffering check lets this death through.
                if (state.adrenalineTicks <= 0) {
                    state.sufferingActive = false;
                    player.kill(player.level());
                    continue;
                }

                // Slowness III for 40 ticks, refreshed whenever it lapses or something weaker
                // replaces it.
                if (!player.hasEffect(MobEffects.SLOWNESS)
                        || player.getEffect(MobEffects.SLOWNESS).getAmplifier() < 2) {
                    applySufferingSlowdown(player);
                }

                // Recovery removes all slowness, including slowness from other sources.
                if (player.getHealth() >= RECOVERY_HEALTH_THRESHOLD) {
                    state.sufferingActive = false;
                    state.adrenalineTicks = 0;
                    player.removeEffect(SUFFERING);
                    player.removeEffect(ADRENALINE);
                    player.removeEffect(MobEffects.SLOWNESS);
                    player.sendSystemMessage(Component.literal("Your suffering subsides."));
                }
            }
        }

        cleanupInactivePlayers(server);
    }

    /**
     * Decrements the adrenaline counter once per call and only re-adds the effect when it is
     * missing. The duration is at least 60 ticks; for example, a counter of 6000 gives 5999. When
     * the counter is at zero, the effect is removed.
     */
    private void ensurePersistentEffects(ServerPlayer player, PlayerState state) {
        if (state.adrenalineTicks > 0) {
            state.adrenalineTicks--;
            if (!player.hasEffect(ADRENALINE)) {
                player.addEffect(new MobEffectInstance(
                        ADRENALINE,
                        Math.max(60, state.adrenalineTicks),
                        0,
                        true,
                        true,
                        true));
            }
        } else {
            player.removeEffect(ADRENALINE);
        }

        if (state.sufferingActive && !player.hasEffect(SUFFERING)) {
            // Suffering has an effectively unlimited duration; it is removed on recovery or by
            // removeAllEffects.
            player.addEffect(new MobEffectInstance(SUFFERING, Integer.MAX_VALUE, 0, true, true, true));
        }
    }

    private void applyBlackoutOverlayEffects(ServerPlayer player) {
        // Nausea and slowness VII for 60 ticks, marked ambient, with no particles and no icon.
        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 60, 0, true, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 6, true, false, false));
    }

    private void applySufferingSlowdown(ServerPlayer player) {
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 2, true, false, false));
    }

    private void pacifyNearbyMobs(ServerPlayer player) {
        // Covers only mobs within 32 blocks of the player's bounding box in the player's current
        // level.
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(32.0))) {
            clearMobHostilityAgainstPlayer(mob, player);

            if (mob instanceof NeutralMob neutralMob) {
                forceForgiveNeutralMob(player, mob, neutralMob);
            }
        }
    }

    private void resetHostilityAsIfPlayerDied(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server != null) {
            // Scans every loaded entity in all levels. Mobs still focused on the player, including
            // those that are only angry through the ANGRY_AT memory, are recorded as forgiven
            // before their hostility is cleared.
            for (ServerLevel level : server.getAllLevels()) {
                for (Entity entity : level.getAllEntities()) {
                    if (entity instanceof Mob mob) {
                        if (shouldTrackForgivenAttacker(mob, player)) {
                            rememberForgivenAttacker(player, mob);
                        }
                        clearMobHostilityAgainstPlayer(mob, player);
                        if (mob instanceof NeutralMob neutralMob) {
                            forceForgiveNeutralMob(player, mob, neutralMob);
                        }
                    }
                }
            }
            return;
        }

        // Fallback when no server is reachable: only the current level is cleared, with no
        // separate focus check beforehand.
        for (Entity entity : player.level().getAllEntities()) {
            if (entity instanceof Mob mob) {
                clearMobHostilityAgainstPlayer(mob, player);
                if (mob instanceof NeutralMob neutralMob) {
                    forceForgiveNeutralMob(player, mob, neutralMob);
                }
            }
        }
    }

    private void forgiveNeutralMobsInAllLevels(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }

        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof Mob mob && mob instanceof NeutralMob neutralMob) {
                    forceForgiveNeutralMob(player, mob, neutralMob);
                }
            }
        }
    }

    private void forceForgiveNeutralMob(ServerPlayer player, Mob mob, NeutralMob neutralMob) {
        // playerDied is the neutral-mob hook for a player's death. Anger, the last attacker, the
        // persistent anger timer and the anger target are then all cleared, so the mob calms as
        // though the player had died.
        neutralMob.playerDied(player.level(), player);
        neutralMob.stopBeingAngry();
        neutralMob.setLastHurtByMob(null);
        neutralMob.setPersistentAngerEndTime(-1L);
        neutralMob.setPersistentAngerTarget(null);

        // When the mob still reports anger after all that, the general mob-level clearing is
        // applied as well.
        if (neutralMob.isAngryAt(player, player.level())) {
            clearMobHostilityAgainstPlayer(mob, player);
        }
    }

    private void clearMobHostilityAgainstPlayer(Mob mob, ServerPlayer player) {
        // Aggression is sampled before it is cleared; otherwise the mob could never be recorded as
        // a forgiven attacker.
        boolean wasTargeting = mob.getTarget() == player;
        boolean wasAggressive = mob.isAggressive();
        if (wasTargeting || wasAggressive) {
            rememberForgivenAttacker(player, mob);
        }

        if (mob.getTarget() == player) {
            mob.setTarget(null);
        }

        mob.setAggressive(false);
        mob.setLastHurtByMob(null);
        mob.setLastHurtMob(null);
        mob.getNavigation().stop();

        Brain<?> brain = mob.getBrain();
        // Target memories are erased only when they hold this player, so a mob's grudge against
        // someone else survives. The other memories are erased unconditionally.
        safeClearTargetMemory(brain, MemoryModuleType.ATTACK_TARGET, player);
        safeClearTargetMemory(brain, MemoryModuleType.HURT_BY_ENTITY, player);
        safeEraseMemory(brain, MemoryModuleType.HURT_BY);
        safeEraseMemory(brain, MemoryModuleType.ATTACK_TARGET_COOLDOWN);
        safeEraseMemory(brain, MemoryModuleType.NEAREST_VISIBLE_ATTACKABLE_PLAYER);
        safeEraseMemory(brain, MemoryModuleType.NEAREST_VISIBLE_ATTACKABLE_PLAYERS);
        safeEraseMemory(brain, MemoryModuleType.ANGRY_AT);
    }

    private boolean isMemoryTargetingPlayer(Optional<? extends LivingEntity> memory, ServerPlayer player) {
        return memory.isPresent() && memory.get() == player;
    }

    /**
     * An IllegalStateException from the brain, such as for a memory type the mob does not use,
     * turns the call into a no-op.
     */
    private <T> void safeEraseMemory(Brain<?> brain, MemoryModuleType<T> memoryType) {
        try {
            brain.eraseMemory(memoryType);
        } catch (IllegalStateException ignored) {
        }
    }

    private void safeClearTargetMemory(Brain<?> brain, MemoryModuleType<LivingEntity> memoryType, ServerPlayer player) {
        try {
            if (isMemoryTargetingPlayer(brain.getMemory(memoryType), player)) {
                brain.eraseMemory(memoryType);
            }
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Keyed by the mob's numeric entity id; put resets an existing entry to the full 600 ticks.
     * Nothing is recorded when the player has no state.
     */
    private void rememberForgivenAttacker(ServerPlayer player, Mob mob) {
        PlayerState state = PLAYER_STATES.get(player.getUUID());
        if (state != null) {
            state.forgivenAttackerTicks.put(mob.getId(), FORGIVEN_ATTACKER_GRACE_TICKS);
        }
    }

    /**
     * Each entry is decremented every tick and removed when it reaches zero; for example, a value
     * of 1 becomes 0 and is dropped. Entries whose mob is not loaded still count down. A mob found
     * still focused on the player before clearing has its timer reset to 600, so only mobs that
     * lose interest expire.
     */
    private void enforceForgivenAttackers(MinecraftServer server, ServerPlayer player, PlayerState state) {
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

            Mob mob = findMobById(server, mobId);
            if (mob == null) {
                continue;
            }

            boolean stillFocused = shouldTrackForgivenAttacker(mob, player);
            clearMobHostilityAgainstPlayer(mob, player);
            if (mob instanceof NeutralMob neutralMob) {
                forceForgiveNeutralMob(player, mob, neutralMob);
            }

            if (stillFocused) {
                entry.setValue(FORGIVEN_ATTACKER_GRACE_TICKS);
            }
        }
    }

    private boolean shouldTrackForgivenAttacker(Mob mob, ServerPlayer player) {
        if (mob.getTarget() == player || mob.isAggressive()) {
            return true;
        }

        if (mob instanceof NeutralMob neutralMob && neutralMob.isAngryAt(player, player.level())) {
            return true;
        }

        try {
            // Checked last because getMemory can throw for a brain without this memory; that case
            // counts as not focused.
            Optional<UUID> maybeAngryAt = mob.getBrain().getMemory(MemoryModuleType.ANGRY_AT);
            return maybeAngryAt.isPresent() && maybeAngryAt.get().equals(player.getUUID());
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    private Mob findMobById(MinecraftServer server, int id) {
        // Returns the first Mob with this id found across the levels, in the order the server
        // lists them.
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity instanceof Mob mob) {
                return mob;
            }
        }
        return null;
    }

    private void enforceLimitedNutrition(ServerPlayer player) {
        // Food 6 out of 20 with no saturation; vanilla sprinting needs a food level above 6.
        player.getFoodData().setFoodLevel(6);
        player.getFoodData().setSaturation(0.0f);
    }

    // Advances the world clock by 2 to 12 in-game hours.
    private void skipTime(ServerLevel world) {
        // nextInt(11) yields 0–10, so the skip is 2–12 hours at 1000 ticks each. For example, a
        // roll of 5 adds 7000 ticks. Dimensions without a default clock are not advanced.
        int hoursToSkip = world.getRandom().nextInt(11) + 2;
        world.dimensionType().defaultClock().ifPresent(clock ->
                world.clockManager().addTicks(clock, hoursToSkip * 1000));
    }

    private void cleanupInactivePlayers(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PlayerState>> iterator = PLAYER_STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PlayerState> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // An offline player's entry is kept only while a blackout is pending, so that
            // onPlayerJoin can finish it.
            if (player == null) {
                // A blackout cut short by leaving is finished when the player joins again.
                if (entry.getValue().blackoutTicks <= 0) {
                    iterator.remove();
                }
                continue;
            }

            PlayerState state = entry.getValue();
            boolean active = state.blackoutTicks > 0
                    || state.adrenalineTicks > 0
                    || state.sufferingActive
                    || state.voidEndingActive
                    || state.wakeProneUntilMoved
                    || state.neutralForgiveTicks > 0
                    || !state.forgivenAttackerTicks.isEmpty();
            // An online player's empty entry is removed here and recreated by getOrCreateState on
            // the next tick.
            if (!active) {
                iterator.remove();
            }
        }
    }

    private PlayerState getOrCreateState(ServerPlayer player) {
        UUID playerId = player.getUUID();
        // Effects are saved with the player, so after the map is emptied, suffering and adrenaline
        // are rebuilt from them. Taking the max stretches the counter to the effect's remaining
        // time; for example, an effect added at counter 30 with duration 60 lifts the counter back
        // toward 60.
        PlayerState state = PLAYER_STATES.computeIfAbsent(playerId, unused -> new PlayerState());

        if (player.hasEffect(SUFFERING)) {
            state.sufferingActive = true;
        }

        MobEffectInstance adrenaline = player.getEffect(ADRENALINE);
        if (adrenaline != null) {
            state.adrenalineTicks = Math.max(state.adrenalineTicks, adrenaline.getDuration());
        }

        return state;
    }

    private void onPlayerJoin(ServerPlayer player) {
        PlayerState state = getOrCreateState(player);

        // Tags were removed on disconnect, so this is normally false; a pending blackout
        // re-enables prone below through wakeUp.
        sendProneSync(player, player.entityTags().contains(BLACKOUT_TAG)
                || player.entityTags().contains(WAKE_PRONE_TAG));
        sendVoidEndingSync(player, state.voidEndingActive);

        // A blackout interrupted by leaving ends at once and goes straight to the wake phase.
        if (state.blackoutTicks > 0) {
            state.blackoutTicks = 0;
            player.removeTag(BLACKOUT_TAG);
            player.removeEffect(MobEffects.NAUSEA);
            MobEffectInstance slowness = player.getEffect(MobEffects.SLOWNESS);
            // Only slowness strong enough to come from the blackout overlay is removed; weaker
            // slowness from other sources stays.
            if (slowness != null && slowness.getAmplifier() >= 6) {
                player.removeEffect(MobEffects.SLOWNESS);
            }
            wakeUp(player, state);
        }
    }

    private void onPlayerDisconnect(ServerPlayer player) {
        PlayerState state = PLAYER_STATES.get(player.getUUID());
        if (state != null) {
            state.wakeProneUntilMoved = false;
            state.lastWakeCheckPosition = null;
        }
        // Called even when no state exists; clearProneState handles a null state.
        clearProneState(player, state);
    }

    private void clearProneState(ServerPlayer player, PlayerState state) {
        player.removeTag(BLACKOUT_TAG);
        player.removeTag(WAKE_PRONE_TAG);
        player.setSwimming(false);
        sendProneSync(player, false);
        if (state != null) {
            state.wakeProneUntilMoved = false;
            state.lastWakeCheckPosition = null;
        }
    }

    private void sendProneSync(ServerPlayer player, boolean active) {
        ServerPlayNetworking.send(player, new ProneSyncPayload(active));
    }

    private void sendVoidEndingSync(ServerPlayer player, boolean active) {
        ServerPlayNetworking.send(player, new VoidEndingSyncPayload(active));
    }

    private boolean isVoidDamage(DamageSource source) {
        return source.is(DamageTypes.FELL_OUT_OF_WORLD);
    }

    private void onVoidContinueRequested(ServerPlayer player) {
        PlayerState state = PLAYER_STATES.get(player.getUUID());
        // Requests that arrive when no void ending is active are ignored.
        if (state == null || !state.voidEndingActive) {
            return;
        }

        state.voidEndingActive = false;
        // Set before the hurt call so that ALLOW_DEATH lets this particular void death through.
        // voidEndingActive is already false, so ALLOW_DAMAGE no longer blocks the void hit.
        state.allowFinalVoidDeath = true;
        sendVoidEndingSync(player, false);
        player.hurt(player.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
        // Fallback for a player who is still alive after the void hit.
        if (player.isAlive()) {
            player.kill(player.level());
        }
    }

    private boolean hasPlayerMovedSinceWake(ServerPlayer player, PlayerState state) {
        Vec3 current = player.position();
        Vec3 previous = state.lastWakeCheckPosition;
        state.lastWakeCheckPosition = current;

        if (previous == null) {
            return false;
        }

        double dx = current.x - previous.x;
        double dz = current.z - previous.z;
        // Only horizontal distance counts, with a squared threshold of 0.0001 (0.01 blocks). For
        // example, dx 0.006 and dz 0.008 give exactly 0.0001, which does not count as moving;
        // jumping in place never does either.
        return (dx * dx + dz * dz) > 0.0001;
    }

    /**
     * One mutable record per tracked player; every field is read and written only by the outer
     * class.
     */
    private static final class PlayerState {
        /**
         * Ticks left in the blackout; zero means no blackout is running.
         */
        private int blackoutTicks;
        private int adrenalineTicks;
        private boolean sufferingActive;
        private int neutralForgiveTicks;
        private boolean wakeProneUntilMoved;
        /**
         * Position from the previous movement check; null means the next check only records a
         * sample.
         */
        private Vec3 lastWakeCheckPosition;
        private boolean voidEndingActive;
        private boolean allowFinalVoidDeath;
        /**
         * Maps a mob's entity id to its remaining forgiveness ticks.
         */
        private final Map<Integer, Integer> forgivenAttackerTicks = new HashMap<>();
    }
}
