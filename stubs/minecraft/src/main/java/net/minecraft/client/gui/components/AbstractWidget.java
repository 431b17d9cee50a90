package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/** Stand-in for the game's widget base (Minecraft is not served here): a box that can hold focus. */
public abstract class AbstractWidget {

    protected int x, y;
    protected final int width, height;
    protected boolean focused;

    protected AbstractWidget(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setX(int x) { this.x = x; }

    public void setY(int y) { this.y = y; }

    public void setFocused(boolean focused) { this.focused = focused; }

    public boolean isMouseOver(double mx, double my) {
        return mx >= x && mx < x + width && my >= y && my < y + height;
    }

    /** True when the click was this widget's. */
    public abstract boolean mouseClicked(MouseButtonEvent click);

    public boolean keyPressed(KeyEvent key) { return false; }

    public boolean charTyped(char c) { return false; }

    public abstract void render(GuiGraphicsExtractor ctx, int mouseX, int mouseY);
}
