// Stand-in for Minecraft 26.1: the items used here.
package net.minecraft.world.item;

public final class Items {
    public static final Item TOTEM_OF_UNDYING = new Item("totem_of_undying");
    public static final Item IRON_SWORD = new Item("iron_sword");
    public static final Item BREAD = new Item("bread");
    public static final Item TORCH = new Item("torch");
    public static final Item COBBLESTONE = new Item("cobblestone");

    private Items() {
    }
}
