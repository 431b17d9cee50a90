package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game's mouse handler (Minecraft is not served here). With a screen open: presses
 * go to mouseClicked (doubled for a second press of the same button at the same place within
 * 250 ms), releases to
 * mouseReleased, motion with a button held to mouseDragged, the wheel to mouseScrolled. Otherwise
 * buttons press and release their mappings.
 */
public class MouseHandler {

    private final Minecraft mc;
    private double x, y;
    private int held = -1;
    private int lastButton = -1;
    private long lastPress;
    private double lastX, lastY;

    MouseHandler(Minecraft mc) {
        this.mc = mc;
        long w = mc.getWindow().handle();
        GLFW.glfwSetCursorPosCallback(w, (win, nx, ny) -> onMove(nx, ny));
        GLFW.glfwSetMouseButtonCallback(w, (win, button, action, mods) -> onButton(button, action));
        GLFW.glfwSetScrollCallback(w, (win, dx, dy) -> onScroll(dx, dy));
    }

    public double x() { return x; }

    public double y() { return y; }

    public void onMove(double nx, double ny) {
        double dx = nx - x, dy = ny - y;
        x = nx;
        y = ny;
        Screen screen = mc.gui.screen();
        if (screen != null && held >= 0) screen.mouseDragged(new MouseButtonEvent(x, y, held), dx, dy);
    }

    public void onButton(int button, int action) {
        Screen screen = mc.gui.screen();
        if (screen == null) {
            InputConstants.Key k = InputConstants.Type.MOUSE.getOrCreate(button);
            KeyMapping.set(k, action == GLFW.GLFW_PRESS);
            if (action == GLFW.GLFW_PRESS) KeyMapping.click(k);
            return;
        }
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        if (action == GLFW.GLFW_PRESS) {
            long now = System.currentTimeMillis();
            boolean doubled = button == lastButton && now - lastPress < 250
                    && Math.abs(x - lastX) < 4 && Math.abs(y - lastY) < 4;
            lastButton = button;
            lastPress = now;
            lastX = x;
            lastY = y;
            held = button;
            screen.mouseClicked(event, doubled);
        } else {
            held = -1;
            screen.mouseReleased(event);
        }
    }

    public void onScroll(double dx, double dy) {
        Screen screen = mc.gui.screen();
        if (screen != null) screen.mouseScrolled(x, y, dx, dy);
    }

    void moveTo(double nx, double ny) {
        GLFW.glfwSetCursorPos(mc.getWindow().handle(), nx, ny);
        x = nx;
        y = ny;
    }
}
