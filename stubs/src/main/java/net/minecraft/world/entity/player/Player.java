// Stand-in for Minecraft 26.1: a player with an inventory, experience, food and a pose.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public abstract class Player extends LivingEntity {
    public int totalExperience;
    public final AbstractContainerMenu containerMenu;

    private final String name;
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();

    protected Player(ServerLevel level, String name) {
        super(level);
        this.name = name;
        containerMenu = new AbstractContainerMenu(inventory);
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    @Override
    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    @Override
    public ItemStack getOffhandItem() {
        return inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    public void giveExperiencePoints(int points) {
        // Only the total changes in this stub, floored at zero; Minecraft's version also moves the
        // experience level and the progress toward the next level.
        totalExperience = Math.max(0, totalExperience + points);
    }

    @Override
    public void tick() {
        super.tick();
        updatePlayerPose();
    }

    protected void updatePlayerPose() {
        // Only swimming or standing is chosen here; Minecraft also picks poses such as crouching,
        // sleeping or gliding and checks that the pose fits the space.
        setPose(isSwimming() ? Pose.SWIMMING : Pose.STANDING);
    }
}
