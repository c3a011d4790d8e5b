// Stand-in for Minecraft 26.1: hunger, and the natural regeneration a full stomach gives.
package net.minecraft.world.food;

import net.minecraft.server.level.ServerPlayer;

public class FoodData {
    private static final int MAX_FOOD = 20;
    private static final int REGEN_FOOD_LEVEL = 18;
    private static final int REGEN_INTERVAL_TICKS = 80;

    private int foodLevel = MAX_FOOD;
    private float saturationLevel = 5.0F;
    private int tickTimer;

    public void tick(ServerPlayer player) {
        // Only the slow heal at 18 food is kept; unlike Minecraft there is no exhaustion, hunger
        // drain, saturation-fueled fast healing or starvation damage.
        if (foodLevel >= REGEN_FOOD_LEVEL && player.isHurt()) {
            if (++tickTimer >= REGEN_INTERVAL_TICKS) {
                player.heal(1.0F);
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }
}
