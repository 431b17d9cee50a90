/*
 * Unlike the game's title screen, with logo, panorama and more buttons, this stub draws a flat
 * fill, a text title and three buttons.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** Stand-in for the game's title screen (Minecraft is not served here). */
public class TitleScreen extends Screen {

    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }

    @Override
    protected void init() {
        int x = width / 2 - 100, y = height / 4 + 48;
        addRenderableWidget(Button.builder(Component.literal("Singleplayer"), b -> minecraft.setScreenAndShow(null))
                .bounds(x, y, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Key Binds..."),
                b -> minecraft.setScreenAndShow(new KeyBindsScreen(this, minecraft.options))).bounds(x, y + 24, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Quit Game"),
                b -> GLFW.glfwSetWindowShouldClose(minecraft.getWindow().handle(), true)).bounds(x, y + 48, 200, 20).build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ctx.fill(0, 0, width, height, 0xFF2B3A4A);
        String name = "MINECRAFT  (stand-in)";
        ctx.text(font, name, (width - font.width(name)) / 2, height / 4, 0xFFFFFFFF, true);
    }

    @Override
    public void onClose() {
    }
}
