/*
 * Unlike the game's screen, a scrolling list with buttons to rebind or reset keys, this stub only
 * draws each mapping and its key as two text columns.
 */
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Stand-in for the game's key binds screen (Minecraft is not served here): every mapping and its current key. */
public class KeyBindsScreen extends Screen {

    private final Screen lastScreen;
    private final Options options;

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(Component.literal("Key Binds"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ctx.text(font, "Key Binds", (width - font.width("Key Binds")) / 2, 12, 0xFFFFFFFF, true);
        int rows = (options.keyMappings.length + 1) / 2;
        for (int i = 0; i < options.keyMappings.length; i++) {
            KeyMapping k = options.keyMappings[i];
            int x = i < rows ? 40 : width / 2 + 20, y = 32 + (i % rows) * 12;
            ctx.text(font, Component.translatable(k.getName()).getString() + ":", x, y, 0xFFFFFFFF, false);
            ctx.text(font, k.getKey().getDisplayName(), x + 200, y, k.isUnbound() ? 0xFFFF7070 : 0xFFFFFF80, false);
        }
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() { minecraft.setScreenAndShow(lastScreen); }
}
