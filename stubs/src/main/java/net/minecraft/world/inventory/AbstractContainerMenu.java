// Stand-in for Minecraft 26.1: the player's open menu; broadcastChanges sends the slots that changed.
package net.minecraft.world.inventory;

import java.util.Arrays;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class AbstractContainerMenu {
    private final Inventory inventory;
    private final ItemStack[] remoteSlots;

    public AbstractContainerMenu(Inventory inventory) {
        this.inventory = inventory;
        remoteSlots = new ItemStack[inventory.getContainerSize()];
        Arrays.fill(remoteSlots, ItemStack.EMPTY);
    }

    public void broadcastChanges() {
        // Nothing is sent in this stub, the slot references are only copied; Minecraft compares
        // slots and sends the changed ones to the client.
        for (int slot = 0; slot < remoteSlots.length; slot++) {
            remoteSlots[slot] = inventory.getItem(slot);
        }
    }
}
