package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for the game's button (Minecraft is not served here): a left click presses it. */
public class Button extends AbstractWidget {

    public interface OnPress {
        void onPress(Button button);
    }

    private final Component message;
    private final OnPress onPress;

    private Button(Component message, OnPress onPress, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    @Override
    public boolean mouseClicked(MouseButtonEvent click) {
        // Checks only the button and the position: there is no active or visible flag and no click
        // sound, and Enter or Space do nothing, unlike the game's button.
        if (click.button() != 0 || !isMouseOver(click.x(), click.y())) return false;
        onPress.onPress(this);
        return true;
    }

    @Override
    public void render(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        boolean hover = isMouseOver(mouseX, mouseY);
        ctx.fill(x, y, x + width, y + height, hover ? 0xFFFFFFFF : 0xFF000000);
        ctx.fill(x + 1, y + 1, x + width - 1, y + height - 1, hover ? 0xFF7A7A9A : 0xFF6F6F6F);
        var font = Minecraft.getInstance().font;
        ctx.text(font, message, x + (width - font.width(message)) / 2, y + (height - 8) / 2, 0xFFFFFFFF, true);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() { return new Button(message, onPress, x, y, width, height); }
    }
}
