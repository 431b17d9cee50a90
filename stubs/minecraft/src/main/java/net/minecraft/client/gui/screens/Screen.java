package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game's screen base (Minecraft is not served here). Widgets get clicks first and
 * take focus; Esc closes the screen, other keys and typed characters go to the focused widget.
 */
public abstract class Screen {

    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    /** Called by the game each time the screen is shown: sized, its widgets cleared, then init(). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        focused = null;
        init();
    }

    protected void init() {
    }

    /** The screen's widgets, drawn and clicked in this order. */
    public List<AbstractWidget> widgets() { return widgets; }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void setInitialFocus(AbstractWidget widget) { setFocused(widget); }

    public void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public void extractBackground(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ctx.fill(0, 0, width, height, 0xA0101010);
    }

    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        for (AbstractWidget w : widgets) w.render(ctx, mouseX, mouseY);
    }

    public boolean isPauseScreen() { return true; }

    public void onClose() { minecraft.setScreenAndShow(null); }

    public boolean keyPressed(KeyEvent key) {
        // Esc always closes, with no shouldCloseOnEsc check, and Tab moves no focus between
        // widgets, unlike the game's screen.
        if (key.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(key);
    }

    public boolean charTyped(char c) { return focused != null && focused.charTyped(c); }

    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        for (AbstractWidget w : new ArrayList<>(widgets)) {
            if (w.mouseClicked(click)) {
                setFocused(w);
                return true;
            }
        }
        return false;
    }

    /**
     * These three never reach the widgets, where the game's screens pass releases and drags to the
     * focused widget and the wheel to the widget under the cursor.
     */
    public boolean mouseReleased(MouseButtonEvent click) { return false; }

    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) { return false; }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }
}
