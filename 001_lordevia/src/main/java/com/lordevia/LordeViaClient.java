/*
 * Drives two client-side full-screen overlays from server packets and local player state. A
 * blackout sequence starts when the player carries the effect read as slowness at level 6 or more
 * together with the one read as nausea; tickOverlay arms a 160-tick countdown, and the HUD
 * callback turns the elapsed ticks into a black fade plus timed messages. A void ending, switched
 * on and off by VoidEndingSyncPayload, counts ticks to show three intro lines, then a poem
 * revealed line by line, then a key prompt whose press sends VoidEndingContinuePayload. All state
 * lives in static fields; packet handlers defer their writes through client().execute so they
 * share the thread of the tick and render callbacks.
 */
package com.lordevia;

import com.lordevia.network.ProneSyncPayload;
import com.lordevia.network.VoidEndingContinuePayload;
import com.lordevia.network.VoidEndingSyncPayload;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class LordeViaClient implements ClientModInitializer {
    /**
     * Blackout timeline in ticks from arming: nothing until 20, the first message fades in to 40,
     * holds to 60 and fades out to 80, then WAKE. shows for 20 ticks and UP. for 20, ending at 120
     * while the screen is still fully black.
     */
    private static final int FIRST_MESSAGE_DELAY_TICKS = 20;
    private static final int FIRST_MESSAGE_FADE_TICKS = 20;
    private static final int FIRST_MESSAGE_TICKS = 60;
    private static final int FIRST_MESSAGE_FADE_OUT_TICKS = 20;
    private static final int WAKE_TICKS = 20;
    private static final int UP_TICKS = 20;
    /**
     * Scale factors applied through the draw matrix; any value above 1 switches rendering to the
     * scaled path.
     */
    private static final float WAKE_TEXT_SCALE = 3.0f;
    private static final float UP_TEXT_SCALE = 6.0f;
    /**
     * The whole blackout lasts 160 ticks: full black for 120, then alpha drops linearly over 40.
     */
    private static final int BLACKOUT_HOLD_TICKS = 120;
    private static final int FADE_TICKS = 40;
    /**
     * Each intro line takes 20 + 40 + 20 = 80 ticks, so the three lines end at tick 240, where the
     * poem timeline starts.
     */
    private static final int VOID_FADE_TICKS = 20;
    private static final int VOID_HOLD_TICKS = 40;
    private static final int VOID_MESSAGE_BLOCK_TICKS = VOID_FADE_TICKS + VOID_HOLD_TICKS + VOID_FADE_TICKS;
    private static final int VOID_INTRO_MESSAGES = 3;
    private static final int VOID_INTRO_TOTAL_TICKS = VOID_INTRO_MESSAGES * VOID_MESSAGE_BLOCK_TICKS;
    private static final int VOID_POEM_LINE_FADE_TICKS = 20;
    private static final int VOID_POEM_LINE_INTERVAL_TICKS = 40;
    private static final int VOID_POEM_START_Y = 24;
    private static final int VOID_POEM_LINE_HEIGHT = 12;

    // Void ending text sequence.
    private static final class_2561[] VOID_INTRO = new class_2561[] {
        class_2561.method_43470("I'm sorry."),
        class_2561.method_43470("The journey ends here."),
        class_2561.method_43470("I hope you find comfort in this wise old poem.")
    };

    // Poem lines, revealed one at a time.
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
        "                              Daniel Hartley"
    };

    /**
     * Drawn at full opacity near the bottom-right corner once isVoidPromptVisible holds.
     */
    private static final class_2561 VOID_PROMPT = class_2561.method_43470("Press any key to continue");

    /**
     * Blackout countdown: tickOverlay loads both with 160 and decrements remaining each tick;
     * elapsed time is total minus remaining, and zero remaining means no overlay.
     */
    private static int sequenceTicksRemaining = 0;
    private static int sequenceTotalTicks = 0;
    /**
     * Stays true while the triggering effects persist, so one application plays the sequence only
     * once; cleared when the effects are gone or the player changes.
     */
    private static boolean blackoutSequenceArmed = false;
    /**
     * Random pick from 0 to 6 for buildFirstMessage, where 0 falls to the default line.
     */
    private static int firstMessageIndex = 0;

    /**
     * Set from ProneSyncPayload and read by other code through shouldForceProneVisuals.
     */
    private static boolean forceProneVisuals = false;
    private static boolean voidEndingActive = false;
    /**
     * Ticks since the void ending started; reset to 0 by every VoidEndingSyncPayload and advanced
     * in tickOverlay.
     */
    private static int voidEndingTicks = 0;

    /**
     * Edge-detection state for the prompt: whether it was visible last tick, whether keys must be
     * released before a press counts, and the key state seen last tick.
     */
    private static boolean voidPromptShownLastTick = false;
    private static boolean voidNeedKeyRelease = false;
    private static boolean voidLastAnyKeyDown = false;

    /**
     * Guards against starting the track twice or stopping one that is not playing.
     */
    private static boolean voidEndingMusicPlaying = false;
    private static class_1113 voidEndingMusicInstance;
    /**
     * UUID of the local player seen on the previous tick; a change resets the blackout state, and
     * null means no player.
     */
    private static UUID lastPlayerId = null;

    @Override
    public void onInitializeClient() {
        // Handlers run off the client thread, so writes to the static state are deferred via
        // execute.
        ClientPlayNetworking.registerGlobalReceiver(ProneSyncPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> forceProneVisuals = payload.active());
        });

        ClientPlayNetworking.registerGlobalReceiver(VoidEndingSyncPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                // Any sync, on or off, restarts the timeline and the prompt input state, so a
                // fresh activation replays from the first intro line.
                voidEndingActive = payload.active();
                voidEndingTicks = 0;
                voidPromptShownLastTick = false;
                voidNeedKeyRelease = false;
                voidLastAnyKeyDown = false;
                if (payload.active()) {
                    startVoidEndingMusic();
                } else {
                    stopVoidEndingMusic();
                }
            });
        });

        // Runs after each client tick, advancing the void timer and the blackout countdown.
        ClientTickEvents.END_CLIENT_TICK.register(LordeViaClient::tickOverlay);

        HudRenderCallback.EVENT.register((drawContext, tickDelta) -> {
            // While active, the void ending replaces the blackout overlay entirely.
            if (voidEndingActive) {
                renderVoidEnding(drawContext);
                return;
            }
            float alpha = currentOverlayAlpha();
            if (alpha <= 0.0f) {
                return;
            }

            // Alpha 0–1 becomes the top byte of an ARGB colour with black RGB, e.g. 0.5 gives 127
            // << 24.
            int a = (int) (class_3532.method_15363(alpha, 0.0f, 1.0f) * 255.0f);
            int color = (a << 24) | 0x000000;
            drawContext.method_25294(0, 0, drawContext.method_51421(), drawContext.method_51443(), color);

            OverlayMessage msg = currentOverlayMessage();
            if (msg == null) {
                return;
            }
            class_310 client = class_310.method_1551();
            int cx = drawContext.method_51421() / 2;
            int cy = drawContext.method_51443() / 2;
            // Same ARGB packing as the backdrop, but with white RGB.
            int textColor = ((int) (class_3532.method_15363(msg.alpha(), 0.0f, 1.0f) * 255.0f) << 24) | 0xFFFFFF;

            // The matrix scale multiplies coordinates, so the centre is divided by the scale
            // first: on a 320-wide screen cx 160 at scale 3 becomes 53, which lands back at 159.
            if (msg.scale() > 1.0f) {
                drawContext.method_51448().pushMatrix();
                drawContext.method_51448().scale(msg.scale(), msg.scale());
                int sx = (int) (cx / msg.scale());
                int sy = (int) (cy / msg.scale());
                drawContext.method_27534(client.field_1772, msg.text(), sx, sy, textColor);
                drawContext.method_51448().popMatrix();
            } else {
                drawContext.method_27534(client.field_1772, msg.text(), cx, cy, textColor);
            }
        });
    }

    /**
     * Per-tick update; the void timer advances before the liveness check, so the tick in which the
     * player is found dead still counts before the ending is switched off.
     */
    private static void tickOverlay(class_310 mc) {
        if (voidEndingActive) {
            voidEndingTicks++;
            handleVoidPromptInput(mc);
        }

        if (mc.field_1724 != null) {
            // A dead player clears the prone flag and ends the void ending locally, stopping its
            // music without waiting for the server.
            if (!mc.field_1724.method_5805()) {
                forceProneVisuals = false;
                voidEndingActive = false;
                stopVoidEndingMusic();
            }

            UUID currentId = mc.field_1724.method_5667();
            // A different UUID, or the first one after none, drops any blackout in progress.
            if (!currentId.equals(lastPlayerId)) {
                lastPlayerId = currentId;
                blackoutSequenceArmed = false;
                sequenceTicksRemaining = 0;
                firstMessageIndex = 0;
            }

            class_1293 slowness = mc.field_1724.method_6112(class_1294.field_5909);
            class_1293 nausea = mc.field_1724.method_6112(class_1294.field_5916);

            // Blackout needs the slowness effect at level 6 or higher as reported by method_5578,
            // plus any nausea effect.
            boolean hasBlackoutEffects = slowness != null && slowness.method_5578() >= 6 && nausea != null;

            // Arms only when not already armed and no countdown is running, so a running sequence
            // is never restarted midway.
            if (hasBlackoutEffects && !blackoutSequenceArmed && sequenceTicksRemaining <= 0) {
                sequenceTotalTicks = BLACKOUT_HOLD_TICKS + FADE_TICKS;
                sequenceTicksRemaining = sequenceTotalTicks;
                blackoutSequenceArmed = true;
                firstMessageIndex = ThreadLocalRandom.current().nextInt(7);
            }

            // Disarming here lets the sequence play again on the next application once the
            // previous countdown has run out.
            if (!hasBlackoutEffects) {
                blackoutSequenceArmed = false;
            }
        } else {
            // With no player, e.g. after leaving a world, every piece of state is reset so nothing
            // carries into the next session.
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

        // Runs after arming, so the first frame of a new sequence already sees elapsed 1 rather
        // than 0.
        if (sequenceTicksRemaining > 0) {
            sequenceTicksRemaining--;
        }
    }

    /**
     * Public read of the server-synced prone flag; it is false after death or when there is no
     * player.
     */
    public static boolean shouldForceProneVisuals() {
        return forceProneVisuals;
    }

    /**
     * Draws the void ending from voidEndingTicks alone: an intro line while ticks are under 240,
     * otherwise the poem and, later, the prompt.
     */
    private static void renderVoidEnding(class_332 drawContext) {
        class_310 client = class_310.method_1551();

        // Fully opaque solid black background.
        drawContext.method_25294(0, 0, drawContext.method_51421(), drawContext.method_51443(), 0xFF000000);

        int introMessageIndex = voidEndingTicks / VOID_MESSAGE_BLOCK_TICKS;
        if (introMessageIndex < VOID_INTRO_MESSAGES) {
            // Fading quotes sequence.
            int tickInMessage = voidEndingTicks % VOID_MESSAGE_BLOCK_TICKS;
            float alpha;
            if (tickInMessage < VOID_FADE_TICKS) {
                alpha = tickInMessage / (float) VOID_FADE_TICKS;
            } else if (tickInMessage < VOID_FADE_TICKS + VOID_HOLD_TICKS) {
                alpha = 1.0f;
            } else {
                // Fade-out, e.g. 70 ticks into a block gives 1 - 10/20 = 0.5.
                alpha = 1.0f - ((tickInMessage - VOID_FADE_TICKS - VOID_HOLD_TICKS) / (float) VOID_FADE_TICKS);
            }
            int a = (int) (class_3532.method_15363(alpha, 0.0f, 1.0f) * 255.0f);
            int color = (a << 24) | 0xFFFFFF;
            drawContext.method_27534(client.field_1772, VOID_INTRO[introMessageIndex],
                    drawContext.method_51421() / 2, drawContext.method_51443() / 2, color);
            return;
        }

        // Poem fade-in per line.
        int introElapsed = voidEndingTicks - VOID_INTRO_TOTAL_TICKS;
        int poemX = 24;
        // Lines whose start tick is still ahead clamp to alpha 0 and are skipped; earlier lines
        // stay drawn, so the poem accumulates.
        for (int i = 0; i < VOID_POEM_LINES.length; i++) {
            int startTick = i * VOID_POEM_LINE_INTERVAL_TICKS;
            float a = class_3532.method_15363((introElapsed - startTick) / (float) VOID_POEM_LINE_FADE_TICKS, 0.0f, 1.0f);
            if (a <= 0.0f) {
                continue;
            }
            int alphaInt = (int) (a * 255.0f);
            int color = (alphaInt << 24) | 0xFFFFFF;

            // Index 1 and the last two indices are drawn as literals at fixed positions (title
            // near the top centre, credit near the bottom right) rather than at their row; for
            // these the array entries only fix timing.
            if (i == 1) {
                drawContext.method_25300(client.field_1772, "FAITH", drawContext.method_51421() / 2, 8, color);
            } else if (i == VOID_POEM_LINES.length - 2) {
                drawContext.method_51433(client.field_1772, "Written by", drawContext.method_51421() / 2 + 90, drawContext.method_51443() - 44, color, false);
            } else if (i == VOID_POEM_LINES.length - 1) {
                drawContext.method_51433(client.field_1772, "Daniel Hartley", drawContext.method_51421() / 2 + 90, drawContext.method_51443() - 32, color, false);
            } else {
                drawContext.method_51433(client.field_1772, VOID_POEM_LINES[i], poemX, VOID_POEM_START_Y + (i * VOID_POEM_LINE_HEIGHT), color, false);
            }
        }

        // The prompt appears 20 ticks after the last line starts fading in.
        if (isVoidPromptVisible()) {
            int promptWidth = client.field_1772.method_27525(VOID_PROMPT);
            int promptX = drawContext.method_51421() - promptWidth - 10;
            int promptY = drawContext.method_51443() - 20;
            drawContext.method_51439(client.field_1772, VOID_PROMPT, promptX, promptY, 0xFFFFFFFF, false);
        }
    }

    /**
     * With 20 lines, the last starts at 19·40 = 760 and is opaque at 780, i.e. at voidEndingTicks
     * 1020.
     */
    private static boolean isVoidPromptVisible() {
        // Show prompt once the last poem line has fully faded in.
        int lastLineStartTick = (VOID_POEM_LINES.length - 1) * VOID_POEM_LINE_INTERVAL_TICKS;
        int lastLineFullyVisibleTick = lastLineStartTick + VOID_POEM_LINE_FADE_TICKS;
        int introElapsed = voidEndingTicks - VOID_INTRO_TOTAL_TICKS;
        return introElapsed >= lastLineFullyVisibleTick;
    }

    /**
     * Sends VoidEndingContinuePayload only on a fresh key press: the first visible tick records
     * the key state, a key already held as the prompt appears must be released first, and after
     * each send another release is required, so one hold sends once.
     */
    private static void handleVoidPromptInput(class_310 mc) {
        if (!isVoidPromptVisible()) {
            voidPromptShownLastTick = false;
            return;
        }

        boolean anyDown = isAnyKeyDown(mc);
        if (!voidPromptShownLastTick) {
            voidPromptShownLastTick = true;
            // A key held as the prompt appears is not counted as a press.
            voidNeedKeyRelease = anyDown;
            voidLastAnyKeyDown = anyDown;
            return;
        }

        if (voidNeedKeyRelease) {
            if (!anyDown) {
                voidNeedKeyRelease = false;
            }
        } else {
            // Rising edge: a key is pressed now but none was pressed on the previous tick.
            if (anyDown && !voidLastAnyKeyDown) {
                ClientPlayNetworking.send(new VoidEndingContinuePayload());
                voidNeedKeyRelease = true;
            }
        }

        // Updated on every visible tick so the next tick can detect a new press.
        voidLastAnyKeyDown = anyDown;
    }

    /**
     * Polls the window directly for GLFW key codes 32 (space) through 348 (the last defined key);
     * mouse buttons are not checked.
     */
    private static boolean isAnyKeyDown(class_310 mc) {
        long window = mc.method_22683().method_4490();
        for (int key = 32; key <= 348; key++) {
            if (GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a sound instance from class_3417.field_15169 and hands it to the sound manager; the
     * flag makes repeat calls do nothing.
     */
    private static void startVoidEndingMusic() {
        if (voidEndingMusicPlaying) {
            return;
        }

        class_310 mc = class_310.method_1551();
        voidEndingMusicInstance = class_1109.method_4758(class_3417.field_15169.comp_349(), 1.0f);
        mc.method_1483().method_4873(voidEndingMusicInstance);
        voidEndingMusicPlaying = true;
    }

    /**
     * Stops and clears the stored instance; does nothing when nothing is playing.
     */
    private static void stopVoidEndingMusic() {
        if (!voidEndingMusicPlaying) {
            return;
        }

        class_310 mc = class_310.method_1551();
        if (voidEndingMusicInstance != null) {
            mc.method_1483().method_4870(voidEndingMusicInstance);
            voidEndingMusicInstance = null;
        }
        voidEndingMusicPlaying = false;
    }

    /**
     * Elapsed under 120 gives full black; after that alpha falls linearly, e.g. elapsed 140 gives
     * 1 - 20/40 = 0.5.
     */
    private static float currentOverlayAlpha() {
        if (sequenceTicksRemaining <= 0 || sequenceTotalTicks <= 0) {
            return 0.0f;
        }

        int elapsed = sequenceTotalTicks - sequenceTicksRemaining;

        if (elapsed < BLACKOUT_HOLD_TICKS) {
            return 1.0f;
        }

        int fadeElapsed = elapsed - BLACKOUT_HOLD_TICKS;
        return class_3532.method_15363(1.0f - (fadeElapsed / (float) FADE_TICKS), 0.0f, 1.0f);
    }

    /**
     * Maps elapsed ticks to the message to draw, or null for none: e.g. elapsed 30 gives the first
     * message at alpha 0.5, and elapsed 90 gives WAKE. at scale 3.
     */
    private static OverlayMessage currentOverlayMessage() {
        if (sequenceTicksRemaining <= 0 || sequenceTotalTicks <= 0) {
            return null;
        }

        class_310 mc = class_310.method_1551();
        String playerName = (mc.field_1724 != null) ? mc.field_1724.method_5477().getString() : "player";
        int elapsed = sequenceTotalTicks - sequenceTicksRemaining;

        if (elapsed < FIRST_MESSAGE_TICKS) {
            if (elapsed < FIRST_MESSAGE_DELAY_TICKS) {
                return null;
            }
            // From elapsed 40 to 59 the raw value exceeds 1 and is clamped, which produces the
            // hold.
            float fadeInRaw = (elapsed - FIRST_MESSAGE_DELAY_TICKS) / (float) FIRST_MESSAGE_FADE_TICKS;
            float alpha = class_3532.method_15363(fadeInRaw, 0.0f, 1.0f);
            return new OverlayMessage(buildFirstMessage(playerName), alpha, 1.0f);
        }

        if (elapsed < FIRST_MESSAGE_TICKS + FIRST_MESSAGE_FADE_OUT_TICKS) {
            float fadeOutRaw = (elapsed - FIRST_MESSAGE_TICKS) / (float) FIRST_MESSAGE_FADE_OUT_TICKS;
            float alpha = class_3532.method_15363(1.0f - fadeOutRaw, 0.0f, 1.0f);
            return new OverlayMessage(buildFirstMessage(playerName), alpha, 1.0f);
        }

        int wakeStart = FIRST_MESSAGE_TICKS + FIRST_MESSAGE_FADE_OUT_TICKS;

        if (elapsed < wakeStart + WAKE_TICKS) {
            return new OverlayMessage(class_2561.method_43470("WAKE."), 1.0f, WAKE_TEXT_SCALE);
        }

        if (elapsed < wakeStart + WAKE_TICKS + UP_TICKS) {
            return new OverlayMessage(class_2561.method_43470("UP."), 1.0f, UP_TEXT_SCALE);
        }

        return null;
    }

    /**
     * Picks the wording from firstMessageIndex; index 5 builds a composite text whose middle word
     * is styled with class_124.field_1067.
     */
    private static class_2561 buildFirstMessage(String playerName) {
        return switch (firstMessageIndex) {
            case 1 -> class_2561.method_43470("Never give up " + playerName + ".");
            case 2 -> class_2561.method_43470("Don't stop now " + playerName + ".");
            case 3 -> class_2561.method_43470("You have to keep fighting " + playerName + ".");
            case 4 -> class_2561.method_43470("There's no time to die " + playerName + ".");
            case 5 -> class_2561.method_43470("You are ").method_10852(class_2561.method_43470("indomitable").method_27692(class_124.field_1067)).method_27693(", " + playerName + ".");
            case 6 -> class_2561.method_43470("You still have work to do " + playerName + ".");
            default -> class_2561.method_43470("You're not finished yet, " + playerName + ".");
        };
    }

    /**
     * Text with its alpha (0–1) and scale; scale 1 draws unscaled at the screen centre.
     */
    @Environment(EnvType.CLIENT)
    private record OverlayMessage(class_2561 text, float alpha, float scale) {
    }
}
