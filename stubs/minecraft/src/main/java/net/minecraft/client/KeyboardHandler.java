package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game's keyboard handler (Minecraft is not served here). The screenshot key works
 * everywhere; with a screen open, keys and typed characters go to it; otherwise keys press and
 * release their mappings, and Esc opens the game menu.
 */
public class KeyboardHandler {

    private final Minecraft mc;

    KeyboardHandler(Minecraft mc) {
        this.mc = mc;
        GLFW.glfwSetKeyCallback(mc.getWindow().handle(), (w, key, scancode, action, mods) -> keyPress(key, scancode, action, mods));
        GLFW.glfwSetCharCallback(mc.getWindow().handle(), (w, codepoint) -> charTyped(codepoint));
    }

    public void keyPress(int key, int scancode, int action, int mods) {
        InputConstants.Key k = InputConstants.Type.KEYSYM.getOrCreate(key);
        if (action == GLFW.GLFW_PRESS && k.getName().equals(mc.options.keyScreenshot.saveString())) {
            mc.screenshot();
            return;
        }
        Screen screen = mc.gui.screen();
        if (screen != null) {
            if (action != GLFW.GLFW_RELEASE) screen.keyPressed(new KeyEvent(key, scancode, mods));
            return;
        }
        if (action == GLFW.GLFW_REPEAT) return;
        if (action == GLFW.GLFW_PRESS && key == GLFW.GLFW_KEY_ESCAPE) {
            mc.setScreenAndShow(new PauseScreen(true));
            return;
        }
        KeyMapping.set(k, action == GLFW.GLFW_PRESS);
        if (action == GLFW.GLFW_PRESS) KeyMapping.click(k);
    }

    public void charTyped(int codepoint) {
        Screen screen = mc.gui.screen();
        if (screen != null) screen.charTyped((char) codepoint);
    }
}
