package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

/** Stand-in for the game window (Minecraft is not served here): a real GLFW window, GUI scale 1. */
public final class Window {

    private final long handle;

    public Window(int width, int height, String title) {
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_X11);
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start: is there a display?");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        // Fixed size here; the game's own window can be resized.
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        this.handle = GLFW.glfwCreateWindow(width, height, title, 0, 0);
        if (handle == 0) throw new IllegalStateException("GLFW could not open a window");
    }

    public long handle() { return handle; }

    public void close() { GLFW.glfwDestroyWindow(handle); }
}
