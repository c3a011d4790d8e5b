/*
 * Checks what the client draws and plays in the integrated game shared through Game, reading the
 * frame left by the latest tick after each call to tick. One test follows the blackout overlay
 * frame by frame, another drives the void-ending screen with real key events from java.awt.Robot,
 * another measures the local player's model pose, and the last checks how the mod's built-in
 * resource pack is registered. Each test begins with Game.join, which clears all players and
 * entities, so the overlay, sound and pose it sees come from its own player.
 */
package com.lordevia;

import static com.lordevia.Game.CLIENT;
import static com.lordevia.Game.LEVEL;
import static com.lordevia.Game.blackout;
import static com.lordevia.Game.blackoutAndWake;
import static com.lordevia.Game.join;
import static com.lordevia.Game.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.Text;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ClientJobsTest {
    /**
     * Works out to 1020 ticks after the lethal void hit; the test reaches 1015 with 10, 80 and
     * PROMPT_TICK - 95 ticks, when no prompt may show yet, and 1025 after the next 10, when it
     * must.
     */
    private static final int PROMPT_TICK = 3 * 80 + 19 * 40 + 20;
    /**
     * Pause after each Robot key event before ticking, so the event has time to reach the window
     * before the client reads input.
     */
    private static final int KEY_DELIVERY_MILLIS = 300;

    private static GuiGraphicsExtractor frame() {
        return CLIENT.getLastFrame();
    }

    private static Optional<Text> text(GuiGraphicsExtractor frame, String part) {
        return frame.texts().stream().filter(text -> text.text().contains(part)).findFirst();
    }

    private static int alpha(int color) {
        return color >>> 24;
    }

    @Test
    void blackoutOverlayPlaysItsSequenceOnce() {
        ServerPlayer player = join("Steve");
        blackout(player);
        List<GuiGraphicsExtractor> frames = new ArrayList<>();
        // frames.get(i) holds the frame after i + 1 ticks: index 29 is tick 30, where the name
        // text is at half alpha, and index 160 is tick 161, by which the fill is gone and stays
        // gone to tick 200, so the sequence does not repeat.
        for (int i = 0; i < 200; i++) {
            tick(1);
            frames.add(frame());
        }
        assertEquals(255, alpha(frames.get(0).fills().get(0).color()));
        assertTrue(frames.get(0).texts().isEmpty());
        Text message = text(frames.get(29), "Steve").orElseThrow();
        assertEquals(127, alpha(message.color()));
        assertEquals(255, alpha(text(frames.get(49), "Steve").orElseThrow().color()));
        Text wake = text(frames.get(89), "WAKE.").orElseThrow();
        assertEquals(3.0F, wake.scale());
        assertEquals(120.0F, wake.y());
        assertEquals(6.0F, text(frames.get(109), "UP.").orElseThrow().scale());
        assertEquals(127, alpha(frames.get(139).fills().get(0).color()));
        assertTrue(frames.get(160).fills().isEmpty());
        assertTrue(frames.get(199).fills().isEmpty(), "armed once a blackout");

        ServerPlayer next = join("Alex");
        blackout(next);
        tick(30);
        // Removing the blacked-out player in the middle of the sequence and placing another local
        // player must clear the overlay within one tick.
        Game.SERVER.getPlayerList().remove(next);
        Game.place(new ServerPlayer(LEVEL, "Sam"), CLIENT);
        tick(1);
        assertTrue(frame().fills().isEmpty(), "reset when the player changes");
    }

    @Test
    void voidEndingScreenWaitsForAFreshKeyPress() throws AWTException, InterruptedException {
        ServerPlayer player = join("Steve");
        player.hurt(player.damageSources().fellOutOfWorld(), 30.0F);
        tick(10);
        assertEquals(0xFF000000, frame().fills().get(0).color());
        assertEquals(127, alpha(text(frame(), "I'm sorry.").orElseThrow().color()));
        assertTrue(mellohiPlays());
        tick(80);
        assertTrue(text(frame(), "The journey ends here.").isPresent());
        tick(PROMPT_TICK - 95);
        assertEquals(8.0F, text(frame(), "FAITH").orElseThrow().y());
        assertEquals(303.0F, text(frame(), "Alan Marwood").orElseThrow().x());
        assertFalse(text(frame(), "Press any key").isPresent());

        // The key goes down before the prompt at tick 1020 and is held past it; only a press that
        // follows a release ends the journey and stops the disc.
        Robot robot = new Robot();
        robot.keyPress(KeyEvent.VK_SPACE);
        Thread.sleep(KEY_DELIVERY_MILLIS);
        tick(10);
        assertTrue(text(frame(), "Press any key to continue").isPresent());
        assertTrue(player.isAlive(), "a key held before the prompt must be let go first");
        robot.keyRelease(KeyEvent.VK_SPACE);
        Thread.sleep(KEY_DELIVERY_MILLIS);
        tick(2);
        robot.keyPress(KeyEvent.VK_SPACE);
        Thread.sleep(KEY_DELIVERY_MILLIS);
        tick(2);
        robot.keyRelease(KeyEvent.VK_SPACE);
        assertFalse(player.isAlive());
        assertFalse(mellohiPlays());
    }

    private static boolean mellohiPlays() {
        return CLIENT.getSoundManager().getPlaying().stream()
                .anyMatch(sound -> sound.getIdentifier().getPath().equals("music_disc.mellohi"));
    }

    @Test
    void proneLocalPlayerLiesOnItsBack() {
        ServerPlayer player = join("Steve");
        // A null client makes this player a remote one, whose model must stay upright while the
        // local player's lies on its back.
        ServerPlayer other = Game.place(new ServerPlayer(LEVEL, "Alex"), null);
        blackoutAndWake(player);
        assertEquals(Pose.SWIMMING, CLIENT.player.getPose());
        assertTrue(CLIENT.player.isSwimming());
        assertTrue(up(player.getId()) < -0.99F);
        assertTrue(up(other.getId()) > 0.99F);

        player.teleportTo(2.5, 64.0, 0.5);
        tick(2);
        assertEquals(Pose.STANDING, CLIENT.player.getPose());
        assertTrue(up(player.getId()) > 0.99F);
    }

    private static float up(int entityId) {
        // Sends the unit up vector through the model's pose matrix: y near 1 means upright, y near
        // -1 means turned onto its back.
        return CLIENT.getAvatarPose(entityId).pose().transformDirection(new Vector3f(0.0F, 1.0F, 0.0F)).y;
    }

    @Test
    void effectIconsPackIsEnabledByDefault() {
        Identifier pack = Identifier.fromNamespaceAndPath("lordevia", "client_effect_icons");
        assertEquals(PackActivationType.DEFAULT_ENABLED, ResourceLoader.builtinPacks().get(pack));
        Identifier missing = Identifier.fromNamespaceAndPath("lordevia", "missing");
        // A pack id the test names missing is refused: the call returns false and builtinPacks
        // gains no entry.
        assertFalse(ResourceLoader.registerBuiltinPack(missing,
                FabricLoader.getInstance().getModContainer("lordevia").orElseThrow(), PackActivationType.NORMAL));
        assertFalse(ResourceLoader.builtinPacks().containsKey(missing));
    }
}
