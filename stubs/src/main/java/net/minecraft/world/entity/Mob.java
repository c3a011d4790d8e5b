// Stand-in for Minecraft 26.1: a mob with a target, a brain and a path; no AI of its own.
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();
    /**
     * Setting a target here also starts walking toward it, unlike Minecraft, where setTarget only
     * stores the target and goals do the moving.
     */
    private final Brain<?> brain = new Brain<>(List.of());
    private LivingEntity target;
    private boolean aggressive;

    protected Mob(ServerLevel level) {
        super(level);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
        if (target != null) {
            navigation.moveTo(target);
        }
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public Brain<?> getBrain() {
        return brain;
    }

    // Mobs here hold nothing in their hands.
    @Override
    public ItemStack getMainHandItem() {
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack getOffhandItem() {
        return ItemStack.EMPTY;
    }
}
