/*
 * Draws the appearance page and, while drawing, records a clickable rectangle and its action for
 * each control in hits; mouseClicked tests the rectangles from the latest frame. Each action edits
 * Lorvonor's config and saves it, and the theme and accent actions also reload theme from
 * Theme.current() so the page recolours at once. The layout runs top to bottom, with y threaded
 * through row, which advances 30 px per control row.
 */
package com.lorvonor.ui;

import com.lorvonor.core.Lorvonor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/** Appearance sub-page: theme, accent, UI font - with a live preview. */
public class SettingsScreen extends LorvonorScreen {

    private static final int MARGIN = 16;
    /**
     * A clickable rectangle and the action run when it is clicked.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {}
    /**
     * Rebuilt every frame, so it holds only the controls drawn most recently; before the first
     * frame no click hits anything.
     */
    private final List<Hit> hits = new ArrayList<>();

    public SettingsScreen(Screen parent) { super("Appearance", parent); }

    @Override
    protected void drawContent(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Cleared first so the rectangles match the current layout and do not pile up across
        // frames.
        hits.clear();
        ctx.fill(0, 0, width, 32, theme.panelHeader);
        ctx.fill(0, 32, width, 33, theme.accent);
        drawBrand(ctx, "APPEARANCE", MARGIN, 11, theme.accent);
        String back = "< Back";
        int bx = width - MARGIN - Fonts.width(tr(), back);
        boolean bh = Ui.inside(mouseX, mouseY, bx, 11, Fonts.width(tr(), back), 12);
        Fonts.draw(ctx, tr(), back, bx, 11, bh ? theme.accent : theme.textDim);
        // Uses the same rectangle as the hover test above.
        hits.add(new Hit(bx, 11, Fonts.width(tr(), back), 12, this::onClose));

        int y = 56;
        y = row(ctx, "Theme", Lorvonor.INSTANCE.config.darkTheme ? "Dark" : "Light", y, mouseX, mouseY, () -> {
            Lorvonor.INSTANCE.config.darkTheme = !Lorvonor.INSTANCE.config.darkTheme;
            Lorvonor.INSTANCE.save();
            theme = Theme.current();
        });
        int ai = Lorvonor.INSTANCE.config.accent;
        // An out-of-range accent from the config shows the first name instead of indexing past the
        // array.
        if (ai < 0 || ai >= Theme.ACCENTS.length) ai = 0;
        y = row(ctx, "Accent", Theme.ACCENT_NAMES[ai], y, mouseX, mouseY, () -> {
            // Wraps around. For example, with 7 accents the value 6 becomes 0.
            Lorvonor.INSTANCE.config.accent = (Lorvonor.INSTANCE.config.accent + 1) % Theme.ACCENTS.length;
            Lorvonor.INSTANCE.save();
            theme = Theme.current();
        });
        // Accent swatches row.
        int sx = 176;
        // Swatches start at x 176, the control column used by row, stepping 22 px (18 px box plus
        // 4 px gap). Since row returns y unchanged for "Accent", they sit on the Accent label's
        // line.
        for (int i = 0; i < Theme.ACCENTS.length; i++) {
            final int idx = i;
            boolean sel = idx == Lorvonor.INSTANCE.config.accent;
            Ui.roundRect(ctx, sx, y + 2, 18, 18, 3, Theme.ACCENTS[i]);
            Ui.roundBorder(ctx, sx, y + 2, 18, 18, 3, sel ? theme.text : theme.border);
            hits.add(new Hit(sx, y + 2, 18, 18, () -> {
                // A swatch sets the accent directly instead of stepping through the list.
                Lorvonor.INSTANCE.config.accent = idx;
                Lorvonor.INSTANCE.save();
                theme = Theme.current();
            }));
            sx += 22;
        }
        // Moves past the swatch line, matching the 30 px a normal row advances.
        y += 30;
        // An unknown font id falls back to the first font name.
        int fi = fontIndex();
        y = row(ctx, "Font", Fonts.FONT_NAMES[fi], y, mouseX, mouseY, () -> {
            // Steps to the next font and wraps; with 3 fonts, index 2 becomes 0.
            int next = (fontIndex() + 1) % Fonts.FONT_IDS.length;
            Lorvonor.INSTANCE.config.uiFont = Fonts.FONT_IDS[next];
            Lorvonor.INSTANCE.save();
        });
        y += 12;
        Fonts.draw(ctx, tr(), "Preview:", MARGIN, y, theme.textDim);
        y += 14;
        Ui.roundRect(ctx, MARGIN, y, width - MARGIN * 2, 46, 4, theme.slot);
        Ui.roundBorder(ctx, MARGIN, y, width - MARGIN * 2, 46, 4, theme.border);
        Fonts.drawFit(ctx, tr(), "Lorvonor - the quick brown fox jumps over 13 lazy dogs.",
            MARGIN + 8, y + 8, width - MARGIN * 2 - 16, theme.text);
        Fonts.drawFit(ctx, tr(), "ABCDEFGHIJKLM abcdefghijklm 0123456789",
            MARGIN + 8, y + 22, width - MARGIN * 2 - 16, theme.textDim);
        // Symbol preview.
        Fonts.drawSymbol(ctx, tr(), "*", MARGIN + 8, y + 32, 10, theme.accent);
        Fonts.draw(ctx, tr(), "Symbols use Unifont: " + Fonts.PALETTE.length + " glyphs available.", MARGIN + 22, y + 34, theme.textDim);
    }

    private int fontIndex() {
        String id = Lorvonor.INSTANCE.config.uiFont;
        for (int i = 0; i < Fonts.FONT_IDS.length; i++)
            if (Fonts.FONT_IDS[i].equals(id)) return i;
        // Also reached for a null id, since the array entry's equals gets null and returns false.
        return 0;
    }

    private int row(GuiGraphicsExtractor ctx, String label, String value, int y, int mx, int my, Runnable action) {
        Fonts.draw(ctx, tr(), label, MARGIN, y + 6, theme.text);
        // Control width is the text width plus 24, but at least 120.
        int w = Math.max(120, Fonts.width(tr(), value) + 24);
        int x = 176;
        // Draws only the label and keeps y, so the caller puts the swatches on this line.
        if (label.equals("Accent")) return y; // swatches act as the control line
        boolean hov = Ui.inside(mx, my, x, y, w, 20);
        Ui.roundRect(ctx, x, y, w, 20, 4, hov ? theme.slotHover : theme.slot);
        Ui.roundBorder(ctx, x, y, w, 20, 4, hov ? theme.accent : theme.border);
        Fonts.drawFitCentered(ctx, tr(), value, x + w / 2, y + 6, w - 8, theme.text);
        // Registered with the same rectangle that was just drawn and hover-tested.
        hits.add(new Hit(x, y, w, 20, action));
        return y + 30;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // The first matching rectangle runs its action and ends the search; clicks on no control
        // go to the base handling.
        for (Hit h : new ArrayList<>(hits)) {
            if (Ui.inside(click.x(), click.y(), h.x(), h.y(), h.w(), h.h())) {
                Sounds.click();
                h.action().run();
                return true;
            }
        }
        return super.mouseClicked(click, doubled);
    }
}
