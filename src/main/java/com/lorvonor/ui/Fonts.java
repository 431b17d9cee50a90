package com.lorvonor.ui;

import com.lorvonor.core.Lorvonor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;

/**
 * Text rendering in the chosen UI font, plus a symbol font for picker glyphs.
 * Anything going through {@link #ui} renders in the chosen font; glyphs go through
 * {@link #symbol}. Lines too wide for their space are scaled down rather than cut off.
 */
public final class Fonts {
    private Fonts() {}

    /** The font a symbol glyph is drawn in. */
    private static final Style SYMBOL_STYLE =
            Style.EMPTY.withFont(new FontDescription.Resource(Identifier.withDefaultNamespace("uniform")));

    /** The active UI font id, {@code default} for vanilla's own. */
    public static String currentFontId() {
        // Falls back to "default" while the config is missing or has no font set.
        return Lorvonor.INSTANCE.config != null && Lorvonor.INSTANCE.config.uiFont != null
                ? Lorvonor.INSTANCE.config.uiFont : "default";
    }

    /** Font ids offered in the picker, with their display names. */
    public static final String[] FONT_IDS = {"default", "monocraft", "monocraft_bold", "uniform"};
    /**
     * Parallel to FONT_IDS: index i names FONT_IDS[i], so both arrays need the same length and
     * order.
     */
    public static final String[] FONT_NAMES = {"Default", "Monocraft", "Monocraft Bold", "Unifont"};

    /** The style for the chosen UI font, empty for vanilla's own. */
    public static Style uiStyle() {
        String id = currentFontId();
        if (id == null || id.equals("default")) return Style.EMPTY;
        // "uniform" is vanilla's; every other id is a font shipped in the lorvonor namespace.
        Identifier fid = id.equals("uniform")
                ? Identifier.withDefaultNamespace("uniform")
                : Identifier.fromNamespaceAndPath("lorvonor", id);
        return Style.EMPTY.withFont(new FontDescription.Resource(fid));
    }

    /**
     * Every string that draws as text goes through here, so the whole UI changes font
     * from one place.
     */
    public static Component ui(String s) {
        // Null is drawn as an empty string.
        return Component.literal(s == null ? "" : s).setStyle(uiStyle());
    }

    /** A glyph in the symbol font. */
    public static Component symbol(String glyph) {
        return Component.literal(glyph == null ? "" : glyph).setStyle(SYMBOL_STYLE);
    }

    // ── The palette ──────────────────────────────────────────────────────────

    private static final int[][] RANGES = {
            {0x0021, 0x007E},   // ! through ~
            {0x00A1, 0x00FF},   // latin supplement
            {0x0370, 0x03FF},   // greek
            {0x0400, 0x04FF},   // cyrillic
            {0x2010, 0x205E},   // general punctuation
            {0x20A0, 0x20BF},   // currency
            {0x2100, 0x214F},   // letterlike: ℹ ℚ ℝ
            {0x2150, 0x218B},   // number forms
            {0x2190, 0x21FF},   // arrows
            {0x2200, 0x22FF},   // maths operators
            {0x2300, 0x23FF},   // technical: ⌘ ⌥ ⌫ ⏎ ⏏ ⏻
            {0x2460, 0x24FF},   // circled numbers
            {0x2500, 0x257F},   // box drawing
            {0x2580, 0x259F},   // block elements
            {0x25A0, 0x25FF},   // geometric shapes
            {0x2600, 0x26FF},   // misc symbols: ☀ ☑ ☕ ★ ⚑
            {0x2700, 0x27BF},   // dingbats: ✂ ✉ ✔ ✦ ✳ ❄ ❓
            {0x27F0, 0x27FF},   // supplemental arrows A
            {0x2900, 0x297F},   // supplemental arrows B
            {0x2B00, 0x2BFF},   // misc symbols and arrows: ⬆ ⭐
            {0x3000, 0x303F},   // CJK punctuation
            {0x1F300, 0x1F5FF}, // misc symbols and pictographs
            {0x1F600, 0x1F64F}, // emoticons
            {0x1F680, 0x1F6FF}, // transport and maps
    };

    /** Every defined code point in {@link #RANGES}, minus unassigned, control, format,
     *  private, surrogate, mark and separator categories. */
    private static String[] buildPalette() {
        // Built once at class load. The ranges ascend, so the grid follows code point order.
        List<String> out = new ArrayList<>();
        for (int[] r : RANGES) {
            for (int cp = r[0]; cp <= r[1]; cp++) {
                if (!Character.isDefined(cp)) continue;
                int type = Character.getType(cp);
                if (type == Character.UNASSIGNED || type == Character.CONTROL || type == Character.FORMAT
                        || type == Character.PRIVATE_USE
                        || type == Character.SURROGATE || type == Character.LINE_SEPARATOR
                        || type == Character.PARAGRAPH_SEPARATOR || type == Character.SPACE_SEPARATOR
                        || type == Character.COMBINING_SPACING_MARK || type == Character.ENCLOSING_MARK
                        || type == Character.NON_SPACING_MARK) {
                    continue;
                }
                // Points above 0xFFFF become a surrogate pair, so an entry can be two chars long.
                out.add(new String(Character.toChars(cp)));
            }
        }
        return out.toArray(new String[0]);
    }

    /** Every glyph offered in the picker, in grid order. */
    public static final String[] PALETTE = buildPalette();

    /**
     * The name of each palette glyph, built on first use and cached.
     */
    private static String[] paletteNames;

    /**
     * Names are resolved lazily on the first call, and the array is published only after every
     * slot is filled.
     */
    private static String[] paletteNames() {
        if (paletteNames == null) {
            String[] names = new String[PALETTE.length];
            for (int i = 0; i < PALETTE.length; i++) names[i] = resolveName(PALETTE[i]);
            paletteNames = names;
        }
        return paletteNames;
    }

    /** The name of {@code PALETTE[i]}, or empty when out of range. */
    public static String paletteName(int i) {
        String[] n = paletteNames();
        // Out-of-range indices give "" rather than throwing.
        return i >= 0 && i < n.length ? n[i] : "";
    }

    /**
     * The Unicode name for a glyph, for search. Uses the cached palette name when the
     * glyph is in the palette, otherwise asks the JDK's Unicode database.
     */
    public static String glyphName(String glyph) {
        if (glyph == null || glyph.isEmpty()) return "";
        String[] names = paletteNames();
        // A linear scan of the whole palette on every call.
        for (int i = 0; i < PALETTE.length; i++) {
            if (PALETTE[i].equals(glyph)) return names[i];
        }
        return resolveName(glyph);
    }

    private static String resolveName(String glyph) {
        try {
            // Only the first code point is named; any further characters are ignored. getName
            // returns null for unassigned points.
            String n = Character.getName(glyph.codePointAt(0));
            return n == null ? "" : n;
        } catch (Throwable t) {
            return "";
        }
    }

    // ── Drawing ──────────────────────────────────────────────────────────────

    /**
     * Draw a glyph large and centred in a square, in the symbol font rather than
     * through {@link #ui}. Scaled to fit, at most 1.8x.
     */
    public static void drawSymbol(GuiGraphicsExtractor ctx, Font tr, String glyph, int x, int y, int size, int color) {
        if (glyph == null || glyph.isEmpty()) return;
        Component t = symbol(glyph);
        int w = tr.width(t);
        int h = tr.lineHeight;
        // Fit the larger of width and height to the square, capped at 1.8x. For size 16, w 8 and h
        // 9, the scale is min(1.8, 2, 1.78) = 1.78. max(1, …) avoids division by zero for a
        // zero-width glyph.
        float scale = Math.min(1.8f, Math.min((float) size / Math.max(1, w), (float) size / Math.max(1, h)));
        Matrix3x2fStack m = ctx.pose();
        m.pushMatrix();
        // Move to the square's centre before scaling, so the glyph scales about its middle. It is
        // then drawn offset by half its unscaled size.
        m.translate(x + size / 2f, y + size / 2f);
        m.scale(scale, scale);
        ctx.text(tr, t, -w / 2, -h / 2, color, false);
        m.popMatrix();
    }

    /**
     * Draw a line, scaling it down to fit {@code maxWidth} rather than cutting it off.
     * Returns the drawn width.
     */
    public static int drawFit(GuiGraphicsExtractor ctx, Font tr, String s, int x, int y, int maxWidth, int color) {
        if (s == null || s.isEmpty()) return 0;
        Component t = ui(s);
        int w = tr.width(t);
        if (w <= maxWidth) {
            ctx.text(tr, t, x, y, color, false);
            return w;
        }
        // For w 200 and maxWidth 150 the scale is 0.75. Translating first keeps the top-left
        // corner at (x, y).
        float scale = (float) maxWidth / w;
        Matrix3x2fStack m = ctx.pose();
        m.pushMatrix();
        m.translate(x, y);
        m.scale(scale, scale);
        ctx.text(tr, t, 0, 0, color, false);
        m.popMatrix();
        return maxWidth;
    }

    /** Centred and shrink-to-fit, for dialog copy. */
    public static void drawFitCentered(GuiGraphicsExtractor ctx, Font tr, String s, int cx, int y, int maxWidth, int color) {
        if (s == null || s.isEmpty()) return;
        Component t = ui(s);
        int w = tr.width(t);
        if (w <= maxWidth) {
            ctx.text(tr, t, cx - w / 2, y, color, false);
            return;
        }
        float scale = (float) maxWidth / w;
        Matrix3x2fStack m = ctx.pose();
        m.pushMatrix();
        // Pivot on the line's vertical middle, so shrunk text stays centred on the same line as
        // unshrunk text.
        m.translate(cx, y + tr.lineHeight / 2f);
        m.scale(scale, scale);
        ctx.text(tr, t, -w / 2, -tr.lineHeight / 2, color, false);
        m.popMatrix();
    }

    /**
     * Drop-in for {@code GuiGraphicsExtractor.text} across the UI. Applies the chosen
     * font, then defers to vanilla.
     */
    public static void draw(GuiGraphicsExtractor ctx, Font tr, String s, int x, int y, int color) {
        ctx.text(tr, ui(s), x, y, color, false);
    }

    public static int width(Font tr, String s) {
        // Measured in the UI font, so layout matches what draw renders.
        return tr.width(ui(s));
    }
}
