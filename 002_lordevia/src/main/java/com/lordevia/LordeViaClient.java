/*
 * Drives two client-side full-screen effects. The first is a timed blackout with messages, which
 * starts when the server flags the player as prone while they carry strong Slowness plus Nausea.
 * The second is a black "void ending" screen with intro lines, a poem, music and a continue
 * prompt, shown while the server has it enabled. Two network receivers store server state in
 * static fields on the client thread, and a per-tick handler advances counters, arms the blackout
 * and reads keyboard input. A HUD layer reads the same fields each frame to draw, and all of this
 * state is reset while no player exists.
 */
package com.lordevia;

import com.lordevia.network.ProneSyncPayload;
import com.lordevia.network.VoidEndingContinuePayload;
import com.lordevia.network.VoidEndingSyncPayload;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.lwjgl.sdl.SDLKeyboard;

public class LordeViaClient implements ClientModInitializer {
    /**
     * ID of the HUD layer added with addLast, so the overlay is placed after the other HUD
     * elements.
     */
    private static final Identifier OVERLAY_LAYER = Identifier.fromNamespaceAndPath("lordevia", "overlay");
    private static final int FIRST_MESSAGE_DELAY_TICKS = 20;
    private static final int FIRST_MESSAGE_FADE_TICKS = 20;
    private static final int FIRST_MESSAGE_TICKS = 60;
    private static final int FIRST_MESSAGE_FADE_OUT_TICKS = 20;
    private static final int WAKE_TICKS = 20;
    private static final int UP_TICKS = 20;
    private static final float WAKE_TEXT_SCALE = 3.0F;
    private static final float UP_TEXT_SCALE = 6.0F;
    /**
     * The blackout stays fully opaque for 60 + 20 + 20 + 20 = 120 ticks while the messages play,
     * then fades over FADE_TICKS, giving a 160-tick sequence.
     */
    private static final int BLACKOUT_HOLD_TICKS = FIRST_MESSAGE_TICKS + FIRST_MESSAGE_FADE_OUT_TICKS + WAKE_TICKS + UP_TICKS;
    private static final int FADE_TICKS = 40;
    private static final int VOID_FADE_TICKS = 20;
    private static final int VOID_HOLD_TICKS = 40;
    /**
     * Each intro line takes 20 ticks fading in, 40 held and 20 fading out, so 80 ticks; three
     * lines give a 240-tick intro before the poem starts.
     */
    private static final int VOID_MESSAGE_BLOCK_TICKS = VOID_FADE_TICKS + VOID_HOLD_TICKS + VOID_FADE_TICKS;
    private static final int VOID_INTRO_MESSAGES = 3;
    private static final int VOID_INTRO_TOTAL_TICKS = VOID_INTRO_MESSAGES * VOID_MESSAGE_BLOCK_TICKS;
    private static final int VOID_POEM_LINE_FADE_TICKS = 20;
    private static final int VOID_POEM_LINE_INTERVAL_TICKS = 40;
    private static final int VOID_POEM_START_Y = 24;
    private static final int VOID_POEM_LINE_HEIGHT = 12;
    private static final Component[] VOID_INTRO = new Component[] {
            Component.literal("I'm sorry."),
            Component.literal("The journey ends here."),
            Component.literal("I hope you find comfort in this wise old poem.")
    };
    /**
     * Index 1 and the last two entries are drawn from fixed strings at special positions in
     * renderVoidEnding rather than from this array's text. The array length also sets when the
     * prompt appears, so adding or removing lines shifts both.
     */
    private static final String[] VOID_POEM_LINES = new String[] {
            "",
            "                      FAITH",
            "To sail the seas above the sea",
            "And to be free of earthbound needs,",
            "        a childhood dream for some it seems.",
            "But not so to the angel's heart.",
            "        those who know the",
            "                           Master's art.",
            "Long live the spirit of young men",
            "Who chance to dare - now and then -",
            "The odds life might end.",
            "",
            "For in the Spirit of the Heart,",
            "their trusting ways",
            "Does make them",
            "                free!",
            "Free to be what they must be.",
            "",
            "                              Written by",
            "                              Alan Marwood"
    };
    private static final Component VOID_PROMPT = Component.literal("Press any key to continue");

    /**
     * Ticks left in the current blackout; decremented once per client tick and compared with
     * sequenceTotalTicks to get the elapsed time.
     */
    private static int sequenceTicksRemaining;
    private static int sequenceTotalTicks;
    /**
     * Set when a blackout starts and cleared only once the triggering effects end, so one
     * continuous spell of the effects triggers one sequence.
     */
    private static boolean blackoutSequenceArmed;
    /**
     * Chooses the first blackout message, from 0 to 6, where 0 uses the default text.
     */
    private static int firstMessageIndex;
    private static boolean forceProneVisuals;
    private static boolean voidEndingActive;
    /**
     * Ticks since the void ending began; it selects the intro line, the visible poem lines and the
     * prompt.
     */
    private static int voidEndingTicks;
    /**
     * These three flags turn raw key state into single presses for the continue prompt; see
     * handleVoidPromptInput.
     */
    private static boolean voidPromptShownLastTick;
    private static boolean voidNeedKeyRelease;
    private static boolean voidLastAnyKeyDown;
    private static boolean voidEndingMusicPlaying;
    private static SoundInstance voidEndingMusicInstance;
    /**
     * Last seen player UUID; when it changes, the blackout state is reset so a sequence from
     * another player does not carry over.
     */
    private static UUID lastPlayerId;

    @Override
    public void onInitializeClient() {
        // Registers the mod's bundled resource pack, enabled by default; orElseThrow stops
        // initialization if no mod container has this id.
        ResourceLoader.registerBuiltinPack(
                Identifier.fromNamespaceAndPath("lordevia", "client_effect_icons"),
                FabricLoader.getInstance().getModContainer("lordevia").orElseThrow(),
                PackActivationType.DEFAULT_ENABLED
        );
        // The flag is written inside client().execute so it is set on the client thread, where the
        // tick handler and HUD read it.
        ClientPlayNetworking.registerGlobalReceiver(ProneSyncPayload.TYPE, (payload, context) ->
                context.client().execute(() -> forceProneVisuals = payload.active())
        );
        ClientPlayNetworking.registerGlobalReceiver(VoidEndingSyncPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    // Every sync resets the timer and the prompt input state, so an active payload
                    // restarts the ending from the first intro line.
                    voidEndingActive = payload.active();
                    voidEndingTicks = 0;
                    voidPromptShownLastTick = false;
                    voidNeedKeyRelease = false;
                    voidLastAnyKeyDown = false;
                    // startVoidEndingMusic ignores repeat calls, so a second active sync keeps a
                    // single track playing.
                    if (payload.active()) {
                        startVoidEndingMusic();
                    } else {
                        stopVoidEndingMusic();
                    }
                })
        );
        ClientTickEvents.END_CLIENT_TICK.register(LordeViaClient::tickOverlay);
        HudElementRegistry.addLast(OVERLAY_LAYER, (guiGraphics, tickCounter) -> {
            // While active, the void ending replaces the blackout overlay entirely.
            if (voidEndingActive) {
                renderVoidEnding(guiGraphics);
                return;
            }
            float alpha = currentOverlayAlpha();
            if (alpha <= 0.0F) {
                return;
            }
            // Alpha in 0..1 becomes the top byte of an ARGB colour with zero RGB; for example 0.5
            // gives 127, a half-transparent black.
            int color = ((int) (Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F)) << 24;
            guiGraphics.fill(0, 0, guiGraphics.guiWidth(), guiGraphics.guiHeight(), color);
            OverlayMessage overlayMessage = currentOverlayMessage();
            if (overlayMessage != null) {
                Minecraft client = Minecraft.getInstance();
                int centerX = guiGraphics.guiWidth() / 2;
                int centerY = guiGraphics.guiHeight() / 2;
                // Same alpha byte, ORed with white RGB.
                int textColor = ((int) (Mth.clamp(overlayMessage.alpha(), 0.0F, 1.0F) * 255.0F)) << 24 | 0x00FFFFFF;
                // Scaling the pose also scales coordinates, so the centre is divided by the scale:
                // on a 480-wide GUI, centre 240 at scale 6 is drawn at 40, which lands back at
                // 240. Push and pop keep the scale off later drawing.
                if (overlayMessage.scale() > 1.0F) {
                    guiGraphics.pose().pushMatrix();
                    guiGraphics.pose().scale(overlayMessage.scale(), overlayMessage.scale());
                    guiGraphics.centeredText(
                            client.font,
                            overlayMessage.text(),
                            (int) (centerX / overlayMessage.scale()),
                            (int) (centerY / overlayMessage.scale()),
                            textColor
                    );
                    guiGraphics.pose().popMatrix();
                } else {
                    guiGraphics.centeredText(client.font, overlayMessage.text(), centerX, centerY, textColor);
                }
            }
        });
    }

    /**
     * Runs at the end of each client tick. It advances the void timer and its input, resets state
     * on death, on a player change or with no player, starts a blackout when its conditions first
     * hold, and counts the blackout down.
     */
    private static void tickOverlay(Minecraft client) {
        if (voidEndingActive) {
            voidEndingTicks++;
            handleVoidPromptInput(client);
        }
        if (client.player != null) {
            // Death clears both server-driven modes and the music; the void timer is left as is,
            // but the next sync resets it.
            if (!client.player.isAlive()) {
                forceProneVisuals = false;
                voidEndingActive = false;
                stopVoidEndingMusic();
            }
            UUID currentPlayerId = client.player.getUUID();
            if (!currentPlayerId.equals(lastPlayerId)) {
                lastPlayerId = currentPlayerId;
                blackoutSequenceArmed = false;
                sequenceTicksRemaining = 0;
                firstMessageIndex = 0;
            }
            MobEffectInstance slowness = client.player.getEffect(MobEffects.SLOWNESS);
            MobEffectInstance nausea = client.player.getEffect(MobEffects.NAUSEA);
            // A blackout needs the server prone flag, plus Slowness at amplifier 6 or higher and
            // any Nausea.
            boolean blackoutEffectsActive = forceProneVisuals && slowness != null && slowness.getAmplifier() >= 6 && nausea != null;

            // A blackout starts only when the effects newly hold and no sequence is running, so a
            // sequence is never restarted midway.
            if (blackoutEffectsActive && !blackoutSequenceArmed && sequenceTicksRemaining <= 0) {
                sequenceTotalTicks = BLACKOUT_HOLD_TICKS + FADE_TICKS;
                sequenceTicksRemaining = sequenceTotalTicks;
                blackoutSequenceArmed = true;
                // nextInt(7) yields 0..6, matching the cases in buildFirstMessage.
                firstMessageIndex = ThreadLocalRandom.current().nextInt(7);
            }

            if (!blackoutEffectsActive) {
                blackoutSequenceArmed = false;
            }
        } else {
            // With no player, every mode and counter returns to its initial state and the music
            // stops.
            lastPlayerId = null;
            blackoutSequenceArmed = false;
            sequenceTicksRemaining = 0;
            firstMessageIndex = 0;
            forceProneVisuals = false;
            voidEndingActive = false;
            voidEndingTicks = 0;
            voidPromptShownLastTick = false;
            voidNeedKeyRelease = false;
            voidLastAnyKeyDown = false;
            stopVoidEndingMusic();
        }

        // The countdown runs after the start check, so the tick on which a sequence starts already
        // uses up one tick and the first frame sees elapsed 1.
        if (sequenceTicksRemaining > 0) {
            sequenceTicksRemaining--;
        }
    }

    /**
     * Exposes the server-synced prone flag; it is false after death or while no player is present.
     */
    public static boolean shouldForceProneVisuals() {
        return forceProneVisuals;
    }

    /**
     * Draws the void ending over an opaque black fill. For 240 ticks it shows one intro line at a
     * time, then poem lines fading in one by one, then the prompt.
     */
    private static void renderVoidEnding(GuiGraphicsExtractor guiGraphics) {
        Minecraft client = Minecraft.getInstance();
        guiGraphics.fill(0, 0, guiGraphics.guiWidth(), guiGraphics.guiHeight(), 0xFF000000);
        // Example: at tick 170 the index is 2 and the phase is 10, so the third line is half faded
        // in.
        int introIndex = voidEndingTicks / VOID_MESSAGE_BLOCK_TICKS;
        if (introIndex < VOID_INTRO_MESSAGES) {
            int phase = voidEndingTicks % VOID_MESSAGE_BLOCK_TICKS;
            float alpha;
            if (phase < VOID_FADE_TICKS) {
                alpha = phase / (float) VOID_FADE_TICKS;
            } else if (phase < VOID_FADE_TICKS + VOID_HOLD_TICKS) {
                alpha = 1.0F;
            } else {
                // At phase 75, which is 15 ticks into the fade out, alpha is 0.25.
                int fadeOutTicks = phase - VOID_FADE_TICKS - VOID_HOLD_TICKS;
                alpha = 1.0F - (fadeOutTicks / (float) VOID_FADE_TICKS);
            }
            int textColor = ((int) (Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F)) << 24 | 0x00FFFFFF;
            guiGraphics.centeredText(client.font, VOID_INTRO[introIndex], guiGraphics.guiWidth() / 2, guiGraphics.guiHeight() / 2, textColor);
            return;
        }

        int poemElapsed = voidEndingTicks - VOID_INTRO_TOTAL_TICKS;
        int poemX = 24;
        for (int i = 0; i < VOID_POEM_LINES.length; i++) {
            float alpha = Mth.clamp((poemElapsed - i * VOID_POEM_LINE_INTERVAL_TICKS) / (float) VOID_POEM_LINE_FADE_TICKS, 0.0F, 1.0F);
            if (alpha <= 0.0F) {
                continue;
            }
            int textColor = ((int) (alpha * 255.0F)) << 24 | 0x00FFFFFF;
            // Title and signature lines are laid out separately from the body text
            if (i == 1) {
                guiGraphics.centeredText(client.font, "FAITH", guiGraphics.guiWidth() / 2, 8, textColor);
            } else if (i == VOID_POEM_LINES.length - 2) {
                guiGraphics.text(client.font, "Written by", guiGraphics.guiWidth() / 2 + 90, guiGraphics.guiHeight() - 44, textColor, false);
            } else if (i == VOID_POEM_LINES.length - 1) {
                guiGraphics.text(client.font, "Alan Marwood", guiGraphics.guiWidth() / 2 + 90, guiGraphics.guiHeight() - 32, textColor, false);
            } else {
                // Body lines sit at a fixed left margin, 12 pixels apart starting at y 24, and
                // keep their leading spaces as indentation.
                guiGraphics.text(client.font, VOID_POEM_LINES[i], poemX, VOID_POEM_START_Y + i * VOID_POEM_LINE_HEIGHT, textColor, false);
            }
        }

        if (isVoidPromptVisible()) {
            int promptWidth = client.font.width(VOID_PROMPT);
            // Right-aligned 10 pixels from the right edge and 20 from the bottom.
            int promptX = guiGraphics.guiWidth() - promptWidth - 10;
            int promptY = guiGraphics.guiHeight() - 20;
            guiGraphics.text(client.font, VOID_PROMPT, promptX, promptY, 0xFFFFFFFF, false);
        }
    }

    private static boolean isVoidPromptVisible() {
        // With 20 lines, the last starts at 760 poem ticks and is fully visible at 780, so the
        // prompt shows from void tick 1020.
        int lastLineStartTick = (VOID_POEM_LINES.length - 1) * VOID_POEM_LINE_INTERVAL_TICKS;
        int lastLineFullyVisibleTick = lastLineStartTick + VOID_POEM_LINE_FADE_TICKS;
        return (voidEndingTicks - VOID_INTRO_TOTAL_TICKS) >= lastLineFullyVisibleTick;
    }

    /**
     * Called each tick while the void ending is active; once the prompt is visible, it sends one
     * continue packet per fresh key press.
     */
    private static void handleVoidPromptInput(Minecraft client) {
        if (!isVoidPromptVisible()) {
            // Resetting here makes the next appearance of the prompt re-check which keys are held.
            voidPromptShownLastTick = false;
            return;
        }

        // A key already held when the prompt appears must be released before it counts
        boolean anyDown = isAnyKeyDown(client);
        // The first visible tick only records state, and any key held then must be released before
        // a press counts.
        if (!voidPromptShownLastTick) {
            voidPromptShownLastTick = true;
            voidNeedKeyRelease = anyDown;
            voidLastAnyKeyDown = anyDown;
            return;
        }

        if (voidNeedKeyRelease) {
            if (!anyDown) {
                voidNeedKeyRelease = false;
            }
        } else if (anyDown && !voidLastAnyKeyDown) {
            ClientPlayNetworking.send(new VoidEndingContinuePayload());
            voidNeedKeyRelease = true;
        }
        voidLastAnyKeyDown = anyDown;
    }

    private static boolean isAnyKeyDown(Minecraft client) {
        // Keys count only while SDL reports this game window as focused, so typing into other
        // windows is ignored.
        if (SDLKeyboard.SDL_GetKeyboardFocus() != client.getWindow().handle()) {
            return false;
        }
        // The SDL keyboard state holds one byte per scancode, non-zero while pressed; absolute
        // get(i) leaves the buffer position unchanged.
        ByteBuffer keys = SDLKeyboard.SDL_GetKeyboardState();
        for (int i = keys.position(); i < keys.limit(); i++) {
            if (keys.get(i) != 0) {
                return true;
            }
        }
        return false;
    }

    private static void startVoidEndingMusic() {
        // The playing flag makes repeated starts a no-op, so only one instance is tracked at a
        // time.
        if (voidEndingMusicPlaying) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        voidEndingMusicInstance = SimpleSoundInstance.forUI(SoundEvents.MUSIC_DISC_MELLOHI.value(), 1.0F);
        client.getSoundManager().play(voidEndingMusicInstance);
        voidEndingMusicPlaying = true;
    }

    private static void stopVoidEndingMusic() {
        if (!voidEndingMusicPlaying) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // Stopping through the stored instance targets this track only; clearing it and the flag
        // lets the next start play afresh.
        if (voidEndingMusicInstance != null) {
            client.getSoundManager().stop(voidEndingMusicInstance);
            voidEndingMusicInstance = null;
        }
        voidEndingMusicPlaying = false;
    }

    /**
     * Opaque for the first 120 elapsed ticks, then falling linearly to zero over 40; for example,
     * elapsed 140 gives 1 - 20/40 = 0.5.
     */
    private static float currentOverlayAlpha() {
        if (sequenceTicksRemaining > 0 && sequenceTotalTicks > 0) {
            int elapsed = sequenceTotalTicks - sequenceTicksRemaining;
            if (elapsed < BLACKOUT_HOLD_TICKS) {
                return 1.0F;
            }
            int fadeElapsed = elapsed - BLACKOUT_HOLD_TICKS;
            return Mth.clamp(1.0F - (fadeElapsed / (float) FADE_TICKS), 0.0F, 1.0F);
        }
        return 0.0F;
    }

    /**
     * Picks the text for the elapsed time: nothing for 20 ticks, then the first message fading in
     * over 20 ticks and held until 60, fading out until 80. "WAKE." follows at triple size until
     * 100, then "UP." at six times size until 120, then nothing during the fade.
     */
    private static OverlayMessage currentOverlayMessage() {
        if (sequenceTicksRemaining <= 0 || sequenceTotalTicks <= 0) {
            return null;
        }
        Minecraft client = Minecraft.getInstance();
        // Falls back to "player" if no player is present.
        String playerName = client.player != null ? client.player.getName().getString() : "player";
        int elapsed = sequenceTotalTicks - sequenceTicksRemaining;
        if (elapsed < FIRST_MESSAGE_TICKS) {
            if (elapsed < FIRST_MESSAGE_DELAY_TICKS) {
                return null;
            }
            float alpha = (elapsed - FIRST_MESSAGE_DELAY_TICKS) / (float) FIRST_MESSAGE_FADE_TICKS;
            return new OverlayMessage(buildFirstMessage(playerName), Mth.clamp(alpha, 0.0F, 1.0F), 1.0F);
        }
        if (elapsed < FIRST_MESSAGE_TICKS + FIRST_MESSAGE_FADE_OUT_TICKS) {
            float fadeOutProgress = (elapsed - FIRST_MESSAGE_TICKS)
                    / (float) FIRST_MESSAGE_FADE_OUT_TICKS;
            return new OverlayMessage(buildFirstMessage(playerName), Mth.clamp(1.0F - fadeOutProgress, 0.0F, 1.0F), 1.0F);
        }
        if (elapsed < FIRST_MESSAGE_TICKS + FIRST_MESSAGE_FADE_OUT_TICKS + WAKE_TICKS) {
            return new OverlayMessage(Component.literal("WAKE."), 1.0F, WAKE_TEXT_SCALE);
        }
        if (elapsed < BLACKOUT_HOLD_TICKS) {
            return new OverlayMessage(Component.literal("UP."), 1.0F, UP_TEXT_SCALE);
        }
        return null;
    }

    /**
     * Index 0 and any other unmatched value fall through to the default message; case 5 appends a
     * bold child component for one word.
     */
    private static Component buildFirstMessage(String playerName) {
        return switch (firstMessageIndex) {
            case 1 -> Component.literal("Never give up " + playerName + ".");
            case 2 -> Component.literal("Don't stop now " + playerName + ".");
            case 3 -> Component.literal("You have to keep fighting " + playerName + ".");
            case 4 -> Component.literal("There's no time to die " + playerName + ".");
            case 5 -> Component.literal("You are ")
                    .append(Component.literal("indomitable").withStyle(ChatFormatting.BOLD))
                    .append(", " + playerName + ".");
            case 6 -> Component.literal("You still have work to do " + playerName + ".");
            default -> Component.literal("You're not finished yet, " + playerName + ".");
        };
    }

    /**
     * Text to centre, its alpha in 0..1, and a scale where values above 1 trigger scaled drawing.
     */
    private record OverlayMessage(Component text, float alpha, float scale) {
    }
}
