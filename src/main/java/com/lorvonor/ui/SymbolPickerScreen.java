/*
 * Shows the glyph palette as a scrollable grid filtered by a search box, and hands the chosen
 * glyph, or null from the clear button, to the callback before returning to the parent screen.
 * Each frame, extractRenderState empties the top-button hit lists, and drawContent recomputes the
 * column layout, refills those lists as it draws the two top buttons, and lays out the filtered
 * results shifted by the scroll offset. mouseClicked checks the recorded top buttons first, then
 * the scrollbar and inherited widgets, and then repeats the grid math to map a click to a cell.
 * results() caches the filtered list and recomputes it only when the search text changes.
 */
package com.lorvonor.ui;

import com.lorvonor.util.Fuzzy;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A searchable grid of every glyph in the Lorvonor palette. Picking one hands its
 * string to the caller ("Clear icon" hands back null). Searching filters by glyph name.
 */
public class SymbolPickerScreen extends LorvonorScreen {

    /**
     * Y of the first grid row; the grid is visible only between TOP and listBottom().
     */
    private static final int TOP = 54;
    private static final int CELL = 24;
    private static final int GAP = 4;
    private static final int MARGIN = 14;

    private final Consumer<String> onPick;
    private final Scroll scroll = new Scroll();

    private EditBox search;
    private int cols;
    private int gridX;
    private List<String> results;
    private String lastQuery = null;

    public SymbolPickerScreen(Screen parent, Consumer<String> onPick) {
        super("Pick a symbol", parent);
        this.onPick = onPick;
    }

    @Override
    protected void init() {
        super.init();
        search = new EditBox(tr(), MARGIN, 32, 200, 18, Component.literal("Search symbols..."));
        search.setMaxLength(40);
        // Any edit returns the grid to the top, so a shorter filtered list never starts scrolled
        // past its end.
        search.setResponder(s -> scroll.offset = 0);
        addRenderableWidget(search);
        setInitialFocus(search);
    }

    // ---- filtering ---------------------------------------------------

    private List<String> results() {
        // A missing search box counts as an empty query; lastQuery starts null, so the first call
        // always builds the list.
        String q = search == null ? "" : search.getValue();
        if (q != null && q.equals(lastQuery) && results != null) return results;
        lastQuery = q;
        if (q == null || q.isBlank()) {
            results = List.of(Fonts.PALETTE);
        } else {
            List<String> out = new ArrayList<>();
            for (int i = 0; i < Fonts.PALETTE.length; i++) {
                // A glyph is kept when its fuzzy score is zero or more, and results stay in
                // palette order rather than score order.
                if (Fuzzy.score(q, Fonts.paletteName(i)) >= 0) out.add(Fonts.PALETTE[i]);
            }
            results = out;
        }
        return results;
    }

    private int listBottom() {
        // Leaves a 12 px strip at the bottom, where the hovered glyph's name is drawn.
        return height - 12;
    }

    /** Recompute how many cells fit per row for the current width. */
    private void computeGrid() {
        // The 12 px reserve keeps a column free on the right. For width 400: avail = 400 - 28 - 12
        // = 360, cols = 364 / 28 = 13, gridW = 13 * 28 - 4 = 360, gridX = (388 - 360) / 2 = 14. At
        // least 6 columns are used even when fewer fit.
        int avail = width - MARGIN * 2 - 12;
        cols = Math.max(6, (avail + GAP) / (CELL + GAP));
        int gridW = cols * (CELL + GAP) - GAP;
        gridX = (width - 12 - gridW) / 2;
    }

    // ---- render ------------------------------------------------------

    @Override
    protected void drawContent(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        computeGrid();
            ctx.fill(0, 0, width, 28, theme.panelHeader);
            ctx.fill(0, 28, width, 30, theme.accent);
            drawBrand(ctx, "SYMBOLS", MARGIN, 9, theme.accent);

            // top-right actions
            int bx = width - MARGIN;
            // topButton returns its left edge, so the buttons are laid out right to left with a 6
            // px gap.
            bx = topButton(ctx, "Back", bx, mouseX, mouseY, theme.text, () -> { Sounds.back(); onClose(); });
            bx = topButton(ctx, "Clear icon", bx - 6, mouseX, mouseY, theme.textDim,
                    () -> pick(null));

            List<String> pal = results();
            String count = pal.size() + " glyphs";
            Fonts.draw(ctx, tr(), count, MARGIN + 200 + 10, 37, theme.textDim);

            // Ceiling division: 27 glyphs in 13 columns give (27 + 12) / 13 = 3 rows.
            int rows = (pal.size() + cols - 1) / cols;
            int contentH = rows * (CELL + GAP);
            // The band height and content height change with window size and filter, so they are
            // passed to the scroll helper on every frame.
            scroll.viewport(TOP, listBottom() - TOP, contentH);

            // Clips the cells to the list band, starting 2 px above TOP so the first row's top
            // border stays visible.
            ctx.enableScissor(0, TOP - 2, width, listBottom());
            String hovered = null;
            for (int i = 0; i < pal.size(); i++) {
                int row = i / cols;
                int col = i % cols;
                int cx = gridX + col * (CELL + GAP);
                int cy = TOP + row * (CELL + GAP) - scroll.offset;
                // Skips cells lying wholly above or below the band.
                if (cy + CELL < TOP - 2 || cy > listBottom()) continue;
                // Hover also requires the pointer to be inside the band, so a clipped cell cannot
                // light up from outside the list.
                boolean hov = Ui.inside(mouseX, mouseY, cx, cy, CELL, CELL) && mouseY > TOP && mouseY < listBottom();
                Ui.roundRect(ctx, cx, cy, CELL, CELL, 3, hov ? theme.slotHover : theme.slot);
                Ui.roundBorder(ctx, cx, cy, CELL, CELL, 3, hov ? theme.accent : theme.border);
                Fonts.drawSymbol(ctx, tr(), pal.get(i), cx + 3, cy + 3, 18, hov ? theme.accent : theme.text);
                if (hov) hovered = pal.get(i);
            }
            ctx.disableScissor();
            scroll.render(ctx, width, theme);

            if (pal.isEmpty()) {
                Fonts.drawFitCentered(ctx, tr(), "No symbols match that name.", width / 2, TOP + 20, 300, theme.textDim);
            }

            // hovered glyph name readout
            if (hovered != null) {
                String n = Fonts.glyphName(hovered);
                ctx.fill(0, height - 12, width, height, theme.panelHeader);
                Fonts.drawFit(ctx, tr(), n, MARGIN, height - 10, width - MARGIN * 2, theme.textDim);
            }
    }

    private int topButton(GuiGraphicsExtractor ctx, String label, int rightX, int mx, int my, int color, Runnable a) {
        int w = Fonts.width(tr(), label) + 14;
        int x = rightX - w;
        boolean hov = Ui.inside(mx, my, x, 5, w, 18);
        Ui.roundRect(ctx, x, 5, w, 18, 3, hov ? theme.slotHover : theme.slot);
        Ui.roundBorder(ctx, x, 5, w, 18, 3, hov ? theme.accent : theme.border);
        Fonts.drawFitCentered(ctx, tr(), label, x + w / 2, 10, w - 6, color);
        topHits.add(new int[]{x, 5, w, 18});
        topActions.add(a);
        return x;
    }

    private final List<int[]> topHits = new ArrayList<>();
    /**
     * Parallel to topHits: the rectangle at index i triggers the action at the same index.
     */
    private final List<Runnable> topActions = new ArrayList<>();

    // ---- input -------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        double mx = click.x();
        double my = click.y();
        // The top buttons take priority, using the rectangles recorded during the last draw.
        for (int i = 0; i < topHits.size(); i++) {
            int[] r = topHits.get(i);
            if (Ui.inside(mx, my, r[0], r[1], r[2], r[3])) {
                topActions.get(i).run();
                return true;
            }
        }
        if (scroll.mouseClicked(mx, my, width)) return true;
        if (super.mouseClicked(click, doubled)) return true;
        // Clicks outside the list band are never grid picks, even over a partly scrolled cell.
        if (my < TOP || my > listBottom()) return false;

        // Recomputed so the columns and grid origin match the current width, as in drawing.
        computeGrid();
        List<String> pal = results();
        for (int i = 0; i < pal.size(); i++) {
            int cx = gridX + (i % cols) * (CELL + GAP);
            int cy = TOP + (i / cols) * (CELL + GAP) - scroll.offset;
            if (Ui.inside(mx, my, cx, cy, CELL, CELL)) {
                pick(pal.get(i));
                return true;
            }
        }
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Cleared before the frame is drawn so that topButton starts from empty lists; without
        // this the lists would grow on every frame.
        topHits.clear();
        topActions.clear();
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double ox, double oy) {
        if (scroll.mouseDragged(click.y())) return true;
        return super.mouseDragged(click, ox, oy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Always forwarded to the scroll helper, so a drag ends wherever the button is released.
        scroll.mouseReleased();
        return super.mouseReleased(click);
    }

    /**
     * Only the vertical wheel amount is used, and the event is always consumed.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double h, double v) {
        scroll.wheel(v);
        return true;
    }

    /**
     * For the clear button glyph is null, so the callback must accept null; after it runs, the
     * parent screen is shown again.
     */
    private void pick(String glyph) {
        Sounds.click();
        onPick.accept(glyph);
        Minecraft.getInstance().setScreenAndShow(parent);
    }
}
