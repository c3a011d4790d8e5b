// Stand-in for Minecraft 26.1: the game window, a real SDL3 window opened through LWJGL.
package com.mojang.blaze3d.platform;

import org.lwjgl.sdl.SDLError;
import org.lwjgl.sdl.SDLEvents;
import org.lwjgl.sdl.SDLInit;
import org.lwjgl.sdl.SDLVideo;

public final class Window {
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;
    /**
     * Fixed here; in Minecraft the GUI scale follows the options and the window size, which can
     * change.
     */
    private static final int GUI_SCALE = 2;

    private final long handle;

    public Window() {
        if (!SDLInit.SDL_Init(SDLInit.SDL_INIT_VIDEO)) {
            throw new IllegalStateException("SDL could not start: " + SDLError.SDL_GetError());
        }
        handle = SDLVideo.SDL_CreateWindow("Minecraft", WIDTH, HEIGHT, 0);
        if (handle == 0L) {
            throw new IllegalStateException("SDL could not open the window: " + SDLError.SDL_GetError());
        }
    }

    public long handle() {
        return handle;
    }

    public void pollEvents() {
        SDLEvents.SDL_PumpEvents();
    }

    public int getGuiScaledWidth() {
        return WIDTH / GUI_SCALE;
    }

    public int getGuiScaledHeight() {
        return HEIGHT / GUI_SCALE;
    }
}
