// Stand-in for Minecraft 26.1: anything that stands in a level; no physics beyond the void.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final double VOID_DEPTH = 64.0;
    private static final double HALF_WIDTH = 0.3;
    private static final double HEIGHT = 1.8;
    private static int nextId;

    public double fallDistance;

    private final Set<String> tags = new HashSet<>();
    private final Random random = new Random();
    private final ServerLevel level;
    private int id = ++nextId;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean swimming;
    private Pose pose = Pose.STANDING;
    private boolean removed;

    protected Entity(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Gives the class's simple name, while Minecraft's uses the entity type's name or a custom
     * name.
     */
    public Component getName() {
        return Component.literal(getClass().getSimpleName());
    }

    public Random getRandom() {
        return random;
    }

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public AABB getBoundingBox() {
        return new AABB(position.x - HALF_WIDTH, position.y, position.z - HALF_WIDTH,
                position.x + HALF_WIDTH, position.y + HEIGHT, position.z + HALF_WIDTH);
    }

    public void teleportTo(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    /**
     * Checks only the fluid in the block at the feet, while Minecraft's tracks water contact over
     * the bounding box each tick.
     */
    public boolean isInWater() {
        return !level.getFluidState(blockPosition()).isEmpty();
    }

    public boolean isAlive() {
        return !removed;
    }

    /**
     * Only marks the entity removed, so the level keeps it and just skips its tick; Minecraft's
     * takes it out of the level.
     */
    public void discard() {
        removed = true;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public void tick() {
        baseTick();
    }

    protected void baseTick() {
        if (!isInWater()) {
            swimming = false;
        }
        if (position.y < level.getMinY() - VOID_DEPTH) {
            onBelowWorld();
        }
    }

    protected void onBelowWorld() {
        discard();
    }
}
