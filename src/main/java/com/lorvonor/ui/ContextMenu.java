/*
 * Holds a list of labelled actions and a top-left point. Calling open copies the items and sizes
 * the width to the widest label, render draws the rows with a height that grows over 110 ms, and
 * mouseClicked maps a click to a row, closes the menu, then runs that row's action. Edge clamping
 * happens only inside render, so clicks are tested against wherever the last render moved the
 * menu.
 */
package com.lorvonor.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * A small reusable dropdown of labelled actions. Open at a point, render over your
 * screen, and feed it clicks.
 */
public class ContextMenu {

    public record Item(String label, Runnable action, boolean danger) {}

    private final List<Item> items = new ArrayList<>();
    private boolean open = false;
    private int x, y, w;
    private long openedAt;

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
        items.clear();
    }

    /** Open the menu with its top-left corner at (x, y). */
    public void open(int x, int y, List<Item> items, Font tr) {
        this.items.clear();
        this.items.addAll(items);
        int width = 90;
        // Width is at least 90, otherwise the widest label plus 20px padding.
        for (Item it : items) width = Math.max(width, tr.width(it.label()) + 20);
        this.w = width;
        this.x = x;
        this.y = y;
        this.open = true;
        this.openedAt = System.currentTimeMillis();
    }

    public void render(GuiGraphicsExtractor ctx, int mouseX, int mouseY, Theme theme, Font tr) {
        if (!open) return;
        int rowH = 15;
        int full = items.size() * rowH + 4;
        int sw = ctx.guiWidth(), sh = ctx.guiHeight();
        // Clamping overwrites the stored x and y, so later clicks are tested against the shifted
        // position.
        if (x + w > sw) x = sw - w - 2;
        if (y + full > sh) y = sh - full - 2;

        float p = Anim.easeOut(Anim.since(openedAt, 110));
        // Height grows from 4 to full, and the scissor below hides any rows not yet uncovered.
        int h = Math.max(4, (int) (full * p));

        Ui.roundRect(ctx, x - 1, y - 1, w + 2, h + 2, 3, theme.borderStrong);
        Ui.roundRect(ctx, x, y, w, h, 3, theme.panelHeader);
        ctx.enableScissor(x, y, x + w, y + h);
        int ry = y + 2;
        for (Item it : items) {
            // Hover highlighting waits until the open animation is past 90%.
            boolean hov = Ui.inside(mouseX, mouseY, x, ry, w, rowH) && p > 0.9f;
            if (hov) ctx.fill(x, ry, x + w, ry + rowH, theme.slotHover);
            int col = it.danger() ? 0xFFE0655F : theme.text;
            Fonts.drawFit(ctx, tr, it.label(), x + 8, ry + 4, w - 12, hov ? theme.accent : col);
            ry += rowH;
        }
        ctx.disableScissor();
    }

    /** Handle a click. A hit picks the item; a click outside the menu closes it. */
    public boolean mouseClicked(double mx, double my) {
        if (!open) return false;
        int rowH = 15;
        int h = items.size() * rowH + 4;
        if (!Ui.inside(mx, my, x, y, w, h)) {
            close();
            return true;
        }
        // Example: with y=100, a click at my=120 gives (120-102)/15 = 1, the second row. Clicks in
        // the 2px bottom padding give items.size(), which is ignored.
        int idx = (int) ((my - (y + 2)) / rowH);
        if (idx >= 0 && idx < items.size()) {
            Runnable a = items.get(idx).action();
            // Closing before running lets the action reopen this menu without its new items being
            // cleared.
            close();
            Sounds.click();
            if (a != null) a.run();
        }
        return true;
    }
}
