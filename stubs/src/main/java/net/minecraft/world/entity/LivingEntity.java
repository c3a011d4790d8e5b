// Stand-in for Minecraft 26.1: an entity with health, effects, damage, death and falls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public abstract class LivingEntity extends Entity {
    /**
     * Fixed at 20, while Minecraft reads max health from the entity's attribute.
     */
    private static final float MAX_HEALTH = 20.0F;
    private static final float VOID_DAMAGE = 4.0F;
    private static final double SAFE_FALL_DISTANCE = 3.0;

    public float yBodyRot;

    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private float health = MAX_HEALTH;
    private LivingEntity lastHurtByMob;
    private Entity lastHurtMob;

    protected LivingEntity(ServerLevel level) {
        super(level);
    }

    public abstract ItemStack getMainHandItem();

    public abstract ItemStack getOffhandItem();

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return MAX_HEALTH;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public void heal(float amount) {
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    public boolean isHurt() {
        return health > 0.0F && health < getMaxHealth();
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
    }

    public void setLastHurtMob(Entity entity) {
        lastHurtMob = entity;
    }

    // Server-side damage: Fabric's ALLOW_DAMAGE first, then ALLOW_DEATH and the totem when it is lethal.
    public boolean hurt(DamageSource source, float amount) {
        // No invulnerability ticks, armour or resistance cut the amount here, unlike Minecraft's.
        if (isDeadOrDying() || !ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
        }
        setHealth(health - amount);
        if (isDeadOrDying() && ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)
                && !checkTotemDeathProtection()) {
            die(source);
        }
        return true;
    }

    private boolean checkTotemDeathProtection() {
        // After clearing effects, Minecraft's totem also grants regeneration, absorption and fire
        // resistance, while here only health 1 remains.
        for (ItemStack stack : List.of(getMainHandItem(), getOffhandItem())) {
            if (stack.is(Items.TOTEM_OF_UNDYING)) {
                stack.shrink(1);
                setHealth(1.0F);
                removeAllEffects();
                return true;
            }
        }
        return false;
    }

    public void die(DamageSource source) {
        // Only sets the pose, with no death event, drops or death message, unlike Minecraft's die.
        setPose(Pose.DYING);
    }

    public void kill(ServerLevel level) {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), VOID_DAMAGE);
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Replaces any same effect outright, while Minecraft's merges it and keeps the stronger or
        // longer one.
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean removeAllEffects() {
        boolean hadEffects = !activeEffects.isEmpty();
        activeEffects.clear();
        return hadEffects;
    }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return activeEffects;
    }

    protected int calculateFallDamage(double fallDistance, float damageMultiplier) {
        return Math.max(0, Mth.ceil((fallDistance - SAFE_FALL_DISTANCE) * damageMultiplier));
    }

    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        int damage = calculateFallDamage(fallDistance, damageMultiplier);
        return damage > 0 && hurt(source, damage);
    }

    public boolean onGround() {
        // Derived from the block below, while Minecraft's is a flag set by movement collision.
        BlockPos below = blockPosition().below();
        return level().getBlockState(below).isFaceSturdy(level(), below, Direction.UP);
    }

    @Override
    public void tick() {
        super.tick();
        aiStep();
    }

    @Override
    protected void baseTick() {
        super.baseTick();
        activeEffects.values().removeIf(effect -> !effect.tick());
    }

    // Landing ends a fall, and the fall hurts as far as it went.
    public void aiStep() {
        if (fallDistance > 0.0 && onGround()) {
            causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            fallDistance = 0.0;
        }
    }
}
