// Stand-in for Minecraft 26.1: the overworld: blocks by position (air elsewhere), entities, a clock.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public class ServerLevel {
    private static final int MIN_Y = -64;
    private static final int TICKS_PER_DAY = 24000;

    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Random random = new Random();
    private final DamageSources damageSources = new DamageSources();
    private final ServerClockManager clockManager = new ServerClockManager();
    private long gameTime;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Random getRandom() {
        return random;
    }

    public int getMinY() {
        return MIN_Y;
    }

    public long getGameTime() {
        return gameTime;
    }

    public DimensionType dimensionType() {
        return DimensionType.OVERWORLD;
    }

    public ServerClockManager clockManager() {
        return clockManager;
    }

    public long getDayTime() {
        return dimensionType().defaultClock().map(clockManager::getTotalTicks).orElse(0L) % TICKS_PER_DAY;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public BlockState getBlockState(BlockPos pos) {
        // Unset positions read as air at any height, while Minecraft gives void air outside the
        // build height.
        return blocks.getOrDefault(pos, Blocks.AIR);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        // Stores the state alone, with no neighbour updates or client sync, unlike Minecraft's
        // setBlock.
        blocks.put(pos, state);
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Entity getEntity(int id) {
        return entities.stream().filter(entity -> entity.getId() == id).findFirst().orElse(null);
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(entity -> entity.getBoundingBox().intersects(area)).toList();
    }

    public List<ServerPlayer> players() {
        return entities.stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    /**
     * Only advances the clock and ticks live entities, while Minecraft's level tick also runs
     * weather, block ticks and spawning.
     */
    public void tick() {
        gameTime++;
        dimensionType().defaultClock().ifPresent(clock -> clockManager.addTicks(clock, 1));
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isAlive()) {
                entity.tick();
            }
        }
    }
}
