// Stand-in for Minecraft 26.1: the client with its window; starting it runs the mods' client
// entrypoints. One game tick runs the integrated server's tick, the client's tick and a frame.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.thread.BlockableEventLoop;

public class Minecraft extends BlockableEventLoop {
    private static final DeltaTracker END_OF_TICK = new DeltaTracker(1.0F);
    private static Minecraft instance;

    public final Font font = new Font();
    public LocalPlayer player;

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final ChatComponent chat = new ChatComponent();
    private final AvatarRenderer avatarRenderer = new AvatarRenderer();
    private final Map<Integer, PoseStack> avatarPoses = new HashMap<>();
    private final MinecraftServer singleplayerServer;
    private GuiGraphicsExtractor lastFrame;

    public Minecraft(MinecraftServer singleplayerServer) {
        instance = this;
        this.singleplayerServer = singleplayerServer;
        FabricLoader.getInstance().invokeEntrypoints("client", ClientModInitializer.class,
                ClientModInitializer::onInitializeClient);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ChatComponent getChat() {
        return chat;
    }

    public GuiGraphicsExtractor getLastFrame() {
        return lastFrame;
    }

    public PoseStack getAvatarPose(int entityId) {
        return avatarPoses.get(entityId);
    }

    /**
     * The integrated server's tick runs inside this call, on the client's thread, whereas
     * vanilla's integrated server ticks on a thread of its own.
     */
    public void runTick() {
        singleplayerServer.tickServer();
        tick();
        renderFrame();
    }

    public void tick() {
        window.pollEvents();
        runAllTasks();
        if (player != null) {
            player.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    private void renderFrame() {
        avatarPoses.clear();
        for (ServerPlayer avatar : singleplayerServer.overworld().players()) {
            AvatarRenderState state = new AvatarRenderState();
            state.id = avatar.getId();
            PoseStack poseStack = new PoseStack();
            // Each frame is set up at partial tick 1, the end of the tick, whereas vanilla passes
            // how far the frame lies between two ticks.
            avatarRenderer.setupRotations(state, poseStack, avatar.yBodyRot, END_OF_TICK.partialTick());
            avatarPoses.put(state.id, poseStack);
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        HudElementRegistry.render(graphics, END_OF_TICK);
        lastFrame = graphics;
    }
}
