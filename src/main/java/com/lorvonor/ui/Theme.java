/*
 * Holds one light or dark set of ARGB interface colours plus a changeable accent and its darker
 * shade. current() reads the config's dark flag and accent index, falls back to index 0 when the
 * config is missing or the index is out of range, and builds a new palette only when either value
 * changes. The cached theme is always freshly built, so applyAccent on it leaves the DARK and
 * LIGHT constants untouched. darken, mix and accentSoft are per-channel ARGB helpers.
 */
package com.lorvonor.ui;

import com.lorvonor.core.Lorvonor;

/** Resolved palette for the current config; see {@link #current()}. */
public class Theme {

    public final int bg, scrim;
    public final int panel, panelHeader, slot, slotHover, border, borderStrong;
    /**
     * accent and accentDim are the only non-final colours; applyAccent keeps them in step.
     */
    public int accent;     // mutable: set by applyAccent
    public int accentDim;
    public final int toggleOn, toggleOnBg, toggleOnHover;
    public final int text, textDim, badgeText;
    public final boolean dark;

    /** Selectable accent presets (Sky is the default). */
    public static final int[] ACCENTS = {
            0xFF4CC2FF, 0xFF7C6CFF, 0xFF3DDC97, 0xFFF2B23A, 0xFFFF6EC7, 0xFFFF6B6B, 0xFF2DD4BF};
    /**
     * Matched to ACCENTS by position; both hold seven entries.
     */
    public static final String[] ACCENT_NAMES = {
            "Sky", "Indigo", "Green", "Amber", "Pink", "Red", "Teal"};

    private Theme(boolean dark,
                  int bg, int scrim,
                  int panel, int panelHeader, int slot, int slotHover, int border, int borderStrong,
                  int accent,
                  int toggleOn, int toggleOnBg, int toggleOnHover,
                  int text, int textDim, int badgeText) {
        this.dark = dark;
        this.bg = bg; this.scrim = scrim;
        this.panel = panel; this.panelHeader = panelHeader;
        this.slot = slot; this.slotHover = slotHover;
        this.border = border; this.borderStrong = borderStrong;
        // The dim shade keeps 55% of each colour channel and the full alpha.
        this.accent = accent; this.accentDim = darken(accent, 0.45f);
        this.toggleOn = toggleOn; this.toggleOnBg = toggleOnBg; this.toggleOnHover = toggleOnHover;
        this.text = text; this.textDim = textDim; this.badgeText = badgeText;
    }

    public static final Theme DARK = freshDark();
    public static final Theme LIGHT = freshLight();

    /** Apply an accent to this theme (mutates + re-derives the dim shade). */
    public Theme applyAccent(int a) {
        this.accent = a;
        this.accentDim = darken(a, 0.45f);
        return this;
    }

    private static Theme cached;
    private static boolean cachedLight;
    /**
     * With cached still null, the first call to current() always builds a palette.
     */
    private static int cachedAccent = -1;

    /** The current theme honouring the user's light/dark choice + chosen accent. The
     *  base palette is built fresh per (light/dark, accent) combination and cached. */
    public static Theme current() {
        // A missing config means the dark palette with accent 0.
        boolean light = Lorvonor.INSTANCE.config != null && !Lorvonor.INSTANCE.config.darkTheme;
        int idx = Lorvonor.INSTANCE.config == null ? 0 : Lorvonor.INSTANCE.config.accent;
        if (idx < 0 || idx >= ACCENTS.length) idx = 0;
        if (cached != null && cachedLight == light && cachedAccent == idx) return cached;
        cached = (light ? freshLight() : freshDark()).applyAccent(ACCENTS[idx]);
        cachedLight = light;
        cachedAccent = idx;
        return cached;
    }

    private static Theme freshDark() {
        return new Theme(true, 0xF0101216, 0x66000000,
                0xFF181B21, 0xFF20242C, 0xFF262B34, 0xFF323845,
                0xFF333945, 0xFF454C5A,
                0xFF4CC2FF,
                0xFF3DDC97, 0xFF1C3A2C, 0xFF244A38,
                0xFFEDEFF3, 0xFF98A0AD, 0xFF0C0E12);
    }

    private static Theme freshLight() {
        return new Theme(false, 0xF0EEF0F4, 0x22000000,
                0xFFFFFFFF, 0xFFEAECF1, 0xFFE7EAF0, 0xFFDADFE8,
                0xFFCBD1DC, 0xFFB4BCC9,
                0xFF1E88E5,
                0xFF17A673, 0xFFD3F1E3, 0xFFBEE9D4,
                0xFF181B22, 0xFF636B78, 0xFFFFFFFF);
    }

    public static int darken(int argb, float f) {
        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // Each channel is scaled and truncated, and alpha is kept: darken(0xFF4CC2FF, 0.45f) gives
        // red 76 to 41, green 194 to 106 and blue 255 to 140, so the result is 0xFF296A8C.
        r = (int) (r * (1f - f)); g = (int) (g * (1f - f)); b = (int) (b * (1f - f));
        return a << 24 | r << 16 | g << 8 | b;
    }

    public static int mix(int c1, int c2, float t) {
        int a1 = (c1 >> 24) & 0xFF, r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
        int a2 = (c2 >> 24) & 0xFF, r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
        // Linear blend per channel, alpha included: t = 0 gives c1, t = 1 gives c2, t = 0.5 of 0
        // and 200 gives 100. t is not clamped.
        int a = (int) (a1 + (a2 - a1) * t);
        int r = (int) (r1 + (r2 - r1) * t);
        int g = (int) (g1 + (g2 - g1) * t);
        int b = (int) (b1 + (b2 - b1) * t);
        return a << 24 | r << 16 | g << 8 | b;
    }

    /** A translucent accent fill for hover / active rows. */
    public int accentSoft() {
        // Sets the alpha to 0x22 and keeps the accent's RGB.
        return 0x22000000 | (accent & 0x00FFFFFF);
    }
}
