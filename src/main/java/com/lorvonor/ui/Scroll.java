/*
 * Keeps a vertical scroll offset for a region whose top, height and content height are supplied
 * each frame, and maps between that offset and a 5 px thumb drawn near the right screen edge.
 * viewport must run before render and the mouse handlers, since they use the sizes it stores;
 * every change to offset through these methods is clamped to 0..max(). A drag starts when
 * mouseClicked hits the thumb, moves with mouseDragged and ends at mouseReleased.
 */
package com.lorvonor.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** A self-contained scrollbar: wheel scrolling + draggable thumb + track click. */
public class Scroll {

    /**
     * Callers subtract this from content y; it is clamped only inside this class's methods.
     */
    public int offset = 0;
    private int contentH, viewTop, viewH;
    private boolean dragging;
    private double dragOffY;

    /** Call each frame before rendering content. */
    public void viewport(int top, int height, int contentHeight) {
        this.viewTop = top;
        this.viewH = height;
        this.contentH = contentHeight;
        clamp();
    }

    /**
     * Largest offset; 0 when the content fits.
     */
    public int max() { return Math.max(0, contentH - viewH); }

    private void clamp() {
        if (offset < 0) offset = 0;
        if (offset > max()) offset = max();
    }

    public void wheel(double vertical) {
        // Each wheel step moves 28 px; a positive value scrolls toward the top.
        offset -= (int) (vertical * 28);
        clamp();
    }

    public boolean needed() { return contentH > viewH; }

    private int trackX(int screenW) { return screenW - 9; }

    /** Thumb height: proportional to the visible fraction, at least 24. */
    private int barH() { return Math.max(24, (int) ((long) viewH * viewH / Math.max(1, contentH))); }

    public void render(GuiGraphicsExtractor ctx, int screenW, Theme t) {
        if (!needed()) return;
        int x = trackX(screenW);
        Ui.roundRect(ctx, x, viewTop, 5, viewH, 2, t.slot);
        int bh = barH();
        // Thumb top is offset scaled onto the free track; viewH 200, thumb 50, max 600, offset 300
        // gives viewTop + 75.
        int by = viewTop + (max() <= 0 ? 0 : (int) ((long) offset * (viewH - bh) / max()));
        Ui.roundRect(ctx, x, by, 5, bh, 2, dragging ? t.accent : Theme.mix(t.accent, t.slotHover, 0.25f));
    }

    /** @return true if the click was consumed (on the bar or track). */
    public boolean mouseClicked(double mx, double my, int screenW) {
        if (!needed()) return false;
        int x = trackX(screenW);
        // Hit area is 2 px wider than the track on each side.
        if (mx < x - 2 || mx > x + 7 || my < viewTop || my > viewTop + viewH) return false;
        int bh = barH();
        int by = viewTop + (max() <= 0 ? 0 : (int) ((long) offset * (viewH - bh) / max()));
        if (my >= by && my <= by + bh) {
            dragging = true;
            // Keeps the grab point's distance from the thumb top so the thumb does not jump under
            // the cursor.
            dragOffY = my - by;
        } else {
            // Track click: jump so the bar centers on the cursor.
            setBarTop((int) (my - bh / 2.0), bh);
        }
        return true;
    }

    public boolean mouseDragged(double my) {
        if (!dragging) return false;
        setBarTop((int) (my - dragOffY), barH());
        return true;
    }

    public void mouseReleased() { dragging = false; }

    private void setBarTop(int by, int bh) {
        int span = viewH - bh;
        int rel = by - viewTop;
        // Inverse of the thumb mapping: rel 75 with max 600 and span 150 gives offset 300. A thumb
        // filling the whole track resets to 0.
        offset = span <= 0 ? 0 : (int) ((long) rel * max() / span);
        clamp();
    }
}
