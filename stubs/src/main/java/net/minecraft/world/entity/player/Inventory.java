// Stand-in for Minecraft 26.1: 36 slots (the hotbar is 0-8), the armour slots and the off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SLOT_OFFHAND = 40;

    private final ItemStack[] items = new ItemStack[SLOT_OFFHAND + 1];
    private int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public int getContainerSize() {
        return items.length;
    }

    public void setSelectedSlot(int slot) {
        // Accepts any slot; Minecraft rejects non-hotbar slots.
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }
}
