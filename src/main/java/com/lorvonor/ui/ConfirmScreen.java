/*
 * Shows a centred box with a message, an optional second line and two buttons. Clicking cancel
 * goes straight back to the parent, while clicking confirm runs the given action first and goes
 * back only if the action left this screen showing. The layout helpers recompute every position
 * from the current screen size on each call, so drawing and click handling always agree on where
 * the buttons are.
 */
package com.lorvonor.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Generic yes/no confirmation, in the same look as the bind-capture dialog. Confirm
 * runs {@code onConfirm} and returns you to {@code parent} unless it opened a screen itself;
 * cancel or Esc just returns you to {@code parent}.
 */
public class ConfirmScreen extends LorvonorScreen {

    private final String message;
    private final String detail;
    private final String confirmLabel;
    private final Runnable onConfirm;

    /**
     * Fixed box size in GUI pixels; the box is centred by subtracting half of each from the screen
     * centre.
     */
    private static final int BW = 320, BH = 104;

    public ConfirmScreen(Screen parent, String message, String detail,
                         String confirmLabel, Runnable onConfirm) {
        super("Confirm", parent);
        this.message = message;
        this.detail = detail;
        this.confirmLabel = confirmLabel;
        this.onConfirm = onConfirm;
    }

    private int boxX() { return width / 2 - BW / 2; }
    private int boxY() { return height / 2 - BH / 2; }
    private int cancelX() { return boxX() + 14; }
    /**
     * Right-aligns the confirm button with the same 14px margin that cancel has on the left.
     */
    private int confirmX() { return boxX() + BW - 14 - btnW(); }
    private int btnY() { return boxY() + BH - 30; }
    /**
     * Both buttons share this width, so a long confirm label also widens cancel. A 100px label
     * gives 120, while a 50px label stays at the 90 minimum.
     */
    private int btnW() { return Math.max(90, Fonts.width(tr(), confirmLabel) + 20); }

    @Override
    protected int backgroundColor() {
        return theme.scrim;
    }

    @Override
    protected void drawContent(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        int x = boxX(), y = boxY();
        Ui.roundRect(ctx, x, y, BW, BH, 5, theme.panel);
        Ui.roundBorder(ctx, x, y, BW, BH, 5, theme.accent);
        // A 2px accent strip along the top edge, inset 5px on each side to clear the rounded
        // corners.
        ctx.fill(x + 5, y, x + BW - 5, y + 2, theme.accent);
        Fonts.drawFitCentered(ctx, tr(), message, width / 2, y + 18, BW - 24, theme.text);
        // The second line is optional, and null or empty skips it.
        if (detail != null && !detail.isEmpty()) {
            Fonts.drawFitCentered(ctx, tr(), detail, width / 2, y + 34, BW - 24, theme.textDim);
        }

        int bw = btnW();
        boolean ch = Ui.inside(mouseX, mouseY, cancelX(), btnY(), bw, 20);
        Ui.roundRect(ctx, cancelX(), btnY(), bw, 20, 4, ch ? theme.slotHover : theme.slot);
        Ui.roundBorder(ctx, cancelX(), btnY(), bw, 20, 4, ch ? theme.accent : theme.border);
        Fonts.drawFitCentered(ctx, tr(), "Cancel", cancelX() + bw / 2, btnY() + 6, bw - 8, theme.text);

        boolean fh = Ui.inside(mouseX, mouseY, confirmX(), btnY(), bw, 20);
        // The confirm button uses this fixed red instead of a theme colour: full when hovered, and
        // passed through Theme.darken with 0.35 otherwise.
        int danger = 0xFFE0655F;
        Ui.roundRect(ctx, confirmX(), btnY(), bw, 20, 4,
                fh ? danger : Theme.darken(danger, 0.35f));
        Ui.roundBorder(ctx, confirmX(), btnY(), bw, 20, 4, danger);
        Fonts.drawFitCentered(ctx, tr(), confirmLabel, confirmX() + bw / 2, btnY() + 6,
                bw - 8, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        int bw = btnW();
        if (Ui.inside(click.x(), click.y(), cancelX(), btnY(), bw, 20)) {
            Sounds.back();
            onClose();
            return true;
        }
        if (Ui.inside(click.x(), click.y(), confirmX(), btnY(), bw, 20)) {
            Sounds.click();
            // The action runs before the parent is shown, so the parent sees its effects when it
            // comes back. An action that opened a screen of its own keeps it.
            onConfirm.run();
            if (Minecraft.getInstance().gui.screen() == this) onClose();
            return true;
        }
        // Clicks that hit neither button fall through to the base screen handling.
        return super.mouseClicked(click, doubled);
    }
}
