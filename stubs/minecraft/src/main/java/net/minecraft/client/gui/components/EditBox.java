package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game's text field (Minecraft is not served here): typing appends at the end,
 * Backspace deletes, the max length holds, and every change of value calls the responder.
 */
public class EditBox extends AbstractWidget {

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height);
        this.font = font;
    }

    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setEditable(boolean editable) { this.editable = editable; }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click) { return isMouseOver(click.x(), click.y()); }

    @Override
    public boolean charTyped(char c) {
        // Appends at the end with no cursor, no selection and no filter on characters, where the
        // game's field inserts at the cursor and drops characters it does not allow.
        if (!editable || value.length() >= maxLength) return false;
        setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent key) {
        if (key.key() != GLFW.GLFW_KEY_BACKSPACE || !editable) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void render(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        ctx.fill(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        ctx.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        String shown = value + (focused && editable ? "_" : "");
        ctx.text(font, shown, x + 4, y + (height - 8) / 2, editable ? 0xFFE0E0E0 : 0xFF707070, true);
    }
}
