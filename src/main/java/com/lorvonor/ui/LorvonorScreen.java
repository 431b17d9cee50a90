package com.lorvonor.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Shared base for every Lorvonor screen. Reads theme colours fresh each frame, so theme
 * changes take effect without re-opening, and closes back to the parent screen.
 */
public abstract class LorvonorScreen extends Screen {
    /** The screen to return to. */
    protected final Screen parent;

    /** The colour theme, refreshed at the start of every frame. */
    protected Theme theme = Theme.current();

    protected LorvonorScreen(String title, Screen parent) {
        super(Component.literal(title));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Refresh here too, so a screen rebuilt by init (for example on resize) lays out with the
        // current theme before its first frame.
        theme = Theme.current();
    }

    // We draw our own backdrop in extractRenderState, so skip the vanilla one here.
    @Override
    public void extractBackground(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float deltaTicks) {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Refresh before backgroundColor and drawContent, so both read the same theme for the
        // whole frame.
        theme = Theme.current();
        int bg = backgroundColor();
        // A zero colour means no backdrop is painted.
        if (bg != 0) ctx.fill(0, 0, width, height, bg);
        drawContent(ctx, mouseX, mouseY, delta);
        // Called last so vanilla's widgets are drawn over the backdrop and the custom content.
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    /** The backdrop painted under the content. Override to change it. */
    protected int backgroundColor() { return theme.bg; }

    protected abstract void drawContent(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta);

    /** Vanilla text renderer, for the rare raw call outside {@link Fonts}. */
    protected Font tr() {
        return Minecraft.getInstance().font;
    }

    /**
     * Draw a word one letter at a time, with a fixed 2px gap between letters.
     */
    protected void drawBrand(GuiGraphicsExtractor ctx, String word, int x, int y, int color) {
        int cx = x;
        for (int i = 0; i < word.length(); i++) {
            String ch = String.valueOf(word.charAt(i));
            ctx.text(tr(), ch, cx, y, color, false);
            // Advance by the letter's width plus the 2px gap. For letters 5px and 6px wide, the
            // second starts at x + 7. The gap is also added after the last letter.
            cx += tr().width(ch) + 2;
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while a Lorvonor screen is open.
        return false;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreenAndShow(parent);
    }
}
