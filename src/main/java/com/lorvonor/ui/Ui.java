package com.lorvonor.ui;

import com.lorvonor.model.ButtonStyle;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Shared drawing pieces: hit test, rounded boxes, cards, icons, text helpers and the slot tile. */
public final class Ui {
    private Ui() {}

    /** Hit test with the left and top edges inside and the right and bottom edges outside. */
    public static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** How far row {@code i} of a corner with radius {@code r} is cut in. */
    private static int inset(int r, int i) {
        double d = r - i - 0.5;
        return r - (int) Math.round(Math.sqrt(r * r - d * d));
    }

    /** A filled box with rounded corners, drawn row by row so no pixel is filled twice. */
    public static void roundRect(GuiGraphicsExtractor ctx, int x, int y, int w, int h, int radius, int argb) {
        if (w <= 0 || h <= 0) return;
        int r = Math.max(0, Math.min(radius, Math.min(w, h) / 2));
        ctx.fill(x, y + r, x + w, y + h - r, argb);
        for (int i = 0; i < r; i++) {
            int in = inset(r, i);
            ctx.fill(x + in, y + i, x + w - in, y + i + 1, argb);
            ctx.fill(x + in, y + h - 1 - i, x + w - in, y + h - i, argb);
        }
    }

    /** A 1 px outline following the same rounded corners as {@link #roundRect}. */
    public static void roundBorder(GuiGraphicsExtractor ctx, int x, int y, int w, int h, int radius, int argb) {
        if (w <= 0 || h <= 0) return;
        int r = Math.max(1, Math.min(radius, Math.min(w, h) / 2));
        int prev = 0;
        for (int i = 0; i < r; i++) {
            int in = inset(r, i);
            if (i == 0) {
                // The top and bottom edges run between the corner cut-ins.
                ctx.fill(x + in, y, x + w - in, y + 1, argb);
                ctx.fill(x + in, y + h - 1, x + w - in, y + h, argb);
            } else {
                // Each corner row draws only the step from this row's cut-in to the row above's.
                int step = Math.max(in + 1, prev);
                ctx.fill(x + in, y + i, x + step, y + i + 1, argb);
                ctx.fill(x + w - step, y + i, x + w - in, y + i + 1, argb);
                ctx.fill(x + in, y + h - 1 - i, x + step, y + h - i, argb);
                ctx.fill(x + w - step, y + h - 1 - i, x + w - in, y + h - i, argb);
            }
            prev = in;
        }
        ctx.fill(x, y + r, x + 1, y + h - r, argb);
        ctx.fill(x + w - 1, y + r, x + w, y + h - r, argb);
    }

    /** A list-row card; hovering lifts the fill and lights the border in the accent. */
    public static void card(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean hovered, Theme theme) {
        roundRect(ctx, x, y, w, h, 4, hovered ? theme.slotHover : theme.slot);
        roundBorder(ctx, x, y, w, h, 4, hovered ? theme.accent : theme.border);
    }

    /**
     * The best icon for a square: the mod's logo, else the symbol, else a badge with the label's
     * first letter.
     */
    public static void autoIcon(GuiGraphicsExtractor ctx, Font font, int x, int y, int size,
                                String modId, String symbol, String label, Theme theme) {
        if (Icons.draw(ctx, modId, x, y, size)) return;
        if (symbol != null && !symbol.isEmpty()) {
            Fonts.drawSymbol(ctx, font, symbol, x, y, size, theme.text);
            return;
        }
        roundRect(ctx, x, y, size, size, 3, theme.accentSoft());
        roundBorder(ctx, x, y, size, size, 3, theme.accentDim);
        String letter = label == null || label.isBlank() ? "?" : label.trim().substring(0, 1).toUpperCase();
        centerText(ctx, font, letter, x + size / 2, y + (size - font.lineHeight) / 2 + 1, theme.text);
    }

    public static void centerText(GuiGraphicsExtractor ctx, Font font, String text, int centreX, int y, int argb) {
        Fonts.draw(ctx, font, text, centreX - Fonts.width(font, text) / 2, y, argb);
    }

    /** The text cut to fit {@code maxWidth}, ending in "..." when cut. Null gives "". */
    public static String truncate(Font font, String text, int maxWidth) {
        if (text == null) return "";
        if (Fonts.width(font, text) <= maxWidth) return text;
        String cut = text;
        while (!cut.isEmpty() && Fonts.width(font, cut + "...") > maxWidth) cut = cut.substring(0, cut.length() - 1);
        return cut + "...";
    }

    /**
     * The slot tile the panel, the editor and the previews share. A known toggle state colours the
     * tile (on) and shows a state dot; the style picks logo/symbol, label or both; a freed key gets
     * a small accent mark in the bottom-left corner.
     */
    public static void slot(GuiGraphicsExtractor ctx, Font font, int x, int y, int w, int h,
                            String label, String modId, String symbol, String displayLabel,
                            boolean hovered, Boolean toggleState, ButtonStyle style, Theme theme, boolean freed) {
        boolean on = Boolean.TRUE.equals(toggleState);
        int fill = on ? (hovered ? theme.toggleOnHover : theme.toggleOnBg) : (hovered ? theme.slotHover : theme.slot);
        roundRect(ctx, x, y, w, h, 4, fill);
        roundBorder(ctx, x, y, w, h, 4, on ? theme.toggleOn : (hovered ? theme.accent : theme.border));
        if (toggleState != null) roundRect(ctx, x + w - 9, y + 4, 5, 5, 2, on ? theme.toggleOn : theme.textDim);
        if (freed) ctx.fill(x + 4, y + h - 4, x + 10, y + h - 3, theme.accent);

        int textY = y + (h - font.lineHeight) / 2 + 1;
        int icon = Math.max(8, Math.min(24, h - 12));
        switch (style) {
            case TEXT -> Fonts.drawFitCentered(ctx, font, label, x + w / 2, textY, w - 12, theme.text);
            case ICON -> autoIcon(ctx, font, x + (w - icon) / 2, y + (h - icon) / 2, icon, modId, symbol, displayLabel, theme);
            case ICON_TEXT -> {
                autoIcon(ctx, font, x + 6, y + (h - icon) / 2, icon, modId, symbol, displayLabel, theme);
                Fonts.drawFit(ctx, font, label, x + icon + 11, textY, w - icon - 20, theme.text);
            }
        }
    }
}
