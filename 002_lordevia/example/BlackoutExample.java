// The host's part of a blackout: starts the integrated game with the mod loaded, lets a zombie land
// a lethal hit on Steve, and prints what the server holds and what the client draws until he is up.
import com.lordevia.LordeViaClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public class BlackoutExample {
    public static void main(String[] args) {
        MinecraftServer server = new MinecraftServer();
        Minecraft client = new Minecraft(server);
        ServerLevel level = server.overworld();
        // Lays a 17 by 17 stone floor at y 63, from -8 to 8 on x and z, so Steve stands on it at
        // the centre and the zombie two blocks along x.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE);
            }
        }

        // The hotbar, experience and food readings are there so the printouts show what the
        // blackout takes away; slot 3 and slots 5 to 8 stay empty.
        ServerPlayer steve = new ServerPlayer(level, "Steve");
        steve.teleportTo(0.5, 64.0, 0.5);
        steve.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        steve.getInventory().setItem(1, new ItemStack(Items.BREAD, 12));
        steve.getInventory().setItem(2, new ItemStack(Items.TORCH, 32));
        steve.getInventory().setItem(4, new ItemStack(Items.COBBLESTONE, 64));
        steve.giveExperiencePoints(150);
        // Placing the player with the client makes him the local player, whose frames the loop
        // reads.
        server.getPlayerList().placeNewPlayer(steve, client);

        Zombie zombie = new Zombie(level);
        zombie.teleportTo(2.5, 64.0, 0.5);
        level.addFreshEntity(zombie);
        zombie.setTarget(steve);
        zombie.setAggressive(true);
        client.runTick();

        // The target is read by name only here, before the hit; afterwards it is printed as it is,
        // since the lethal hit can leave the zombie with no target.
        System.out.println("Before: " + describe(steve, level) + ", zombie targets " + zombie.getTarget().getName());
        // 30 damage is more than the 20 health a fresh player has, so the hit is lethal and starts
        // the blackout.
        steve.hurt(steve.damageSources().mobAttack(zombie), 30.0F);
        System.out.println("After the zombie's lethal hit: " + describe(steve, level)
                + ", zombie targets " + zombie.getTarget() + ", aggressive " + zombie.isAggressive());

        for (int tick = 1; tick <= 165; tick++) {
            client.runTick();
            // Prints every tenth tick and also tick 101, one past the wake at tick 100, because
            // the client follows a change on the server a tick later.
            if (tick % 10 == 0 || tick == 101) {
                System.out.printf("tick %3d  server: %s, pose %s%n           client draws: %s%n",
                        tick, steve.entityTags(), steve.getPose(), screen(client.getLastFrame()));
            }
        }

        // A one-block sideways step ends the prone state; the first tick clears it on the server
        // and the second lets the client drop its prone visuals.
        steve.teleportTo(1.5, 64.0, 0.5);
        client.runTick();
        client.runTick();
        System.out.println("Steve moves: tags " + steve.entityTags() + ", pose " + steve.getPose()
                + ", client prone " + LordeViaClient.shouldForceProneVisuals() + ", effects " + steve.getActiveEffectsMap().values());
        System.exit(0);
    }

    private static String describe(ServerPlayer player, ServerLevel level) {
        List<ItemStack> hotbar = new ArrayList<>();
        for (int slot = 0; slot < 9; slot++) {
            hotbar.add(player.getInventory().getItem(slot));
        }
        return String.format("health %.1f, tags %s, effects %s, total experience %d, hotbar %s, food %d, saturation %.1f, time of day %d",
                player.getHealth(), player.entityTags(), player.getActiveEffectsMap().values(), player.totalExperience,
                hotbar, player.getFoodData().getFoodLevel(), player.getFoodData().getSaturationLevel(), level.getDayTime());
    }

    private static String screen(GuiGraphicsExtractor frame) {
        List<String> drawn = new ArrayList<>();
        // color >>> 24 takes the alpha byte of an ARGB int without sign extension, so 0xFF000000
        // gives 255 rather than -1.
        frame.fills().forEach(fill -> drawn.add(String.format("black fill alpha %d", fill.color() >>> 24)));
        frame.texts().forEach(text -> drawn.add(String.format("\"%s\" scale %.0f alpha %d", text.text(), text.scale(), text.color() >>> 24)));
        return drawn.isEmpty() ? "nothing" : String.join(", ", drawn);
    }
}
