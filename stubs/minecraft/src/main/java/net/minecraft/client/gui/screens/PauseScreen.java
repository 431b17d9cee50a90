package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.network.chat.Component;

/** Stand-in for the game menu opened by Esc in game (Minecraft is not served here). */
public class PauseScreen extends Screen {

    /**
     * showPauseMenu is ignored and the three buttons always appear, where the game shows no menu
     * when it is false.
     */
    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal("Game Menu"));
    }

    @Override
    protected void init() {
        int x = width / 2 - 100, y = height / 4 + 24;
        addRenderableWidget(Button.builder(Component.literal("Back to Game"), b -> onClose()).bounds(x, y, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Key Binds..."),
                b -> minecraft.setScreenAndShow(new KeyBindsScreen(this, minecraft.options))).bounds(x, y + 24, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Quit to Title"),
                b -> minecraft.setScreenAndShow(new TitleScreen())).bounds(x, y + 48, 200, 20).build());
    }
}
