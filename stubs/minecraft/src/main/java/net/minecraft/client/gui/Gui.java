package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

/** Stand-in for the game's in-game GUI (Minecraft is not served here): it holds the open screen. */
public class Gui {

    private Screen screen;

    public Screen screen() { return screen; }

    public void setScreen(Screen screen) { this.screen = screen; }
}
