/*
 * Lists the active profile's panels that a submenu button can open, plus a row that creates a new
 * empty grid panel. Each call to drawContent rebuilds the hit list in order: the header Back
 * control, then the create row, then one hit per drawn candidate row. mouseClicked walks those
 * hits, keeping only header hits when the click falls outside the list band. The Scroll object is
 * sized by drawContent through viewport and is fed the clicks, drags, releases and wheel moves.
 * Picking reports the panel through onPick and returns to the parent, while creating also saves
 * the profile and opens the editor.
 */
package com.lorvonor.ui;

import com.lorvonor.api.BindableAction;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.PanelStyle;
import com.lorvonor.model.PanelType;
import com.lorvonor.model.SlotData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Picks (or creates) the panel a submenu button opens. The panel being edited
 * and radial panels are not offered.
 */
public class PanelPickerScreen extends LorvonorScreen {

    private static final int MARGIN = 14;
    private static final int TOP = 62;
    /**
     * Rows sit ROW_H + 4 = 34 px apart, both in drawing and in the scroll content height.
     */
    private static final int ROW_H = 30;

    private final PanelData exclude;
    private final Consumer<PanelData> onPick;
    private final Scroll scroll = new Scroll();

    /** Clickable area registered while drawing. */
    private record Hit(int x, int y, int w, int h, Runnable action) {}

    /**
     * Cleared and refilled on every draw, so clicks act on the positions from the last drawn
     * frame.
     */
    private final List<Hit> hits = new ArrayList<>();
    /** Index of the first list row's hit; those before it are header controls. */
    private int firstListHit;

    public PanelPickerScreen(Screen parent, PanelData exclude, Consumer<PanelData> onPick) {
        super("Add submenu", parent);
        this.exclude = exclude;
        this.onPick = onPick;
    }

    private List<PanelData> candidates() {
        List<PanelData> out = new ArrayList<>();
        for (PanelData p : Lorvonor.INSTANCE.profile().panels) {
            // The test is by identity, so only the exact excluded object is skipped.
            if (p == exclude || p.style == PanelStyle.RADIAL) continue;
            out.add(p);
        }
        return out;
    }

    /** The panel's own icon mod, else the mod of its first resolvable slot. */
    private String iconMod(PanelData p) {
        // Returns null when there is no icon mod and no non-empty slot resolves to an action with
        // a mod id.
        if (p.iconModId != null) return p.iconModId;
        for (SlotData s : p.slots) {
            if (s.isEmpty()) continue;
            BindableAction a = Lorvonor.INSTANCE.resolve(s);
            if (a != null && a.modId() != null) return a.modId();
        }
        return null;
    }

    /**
     * The list band ends 12 px above the screen bottom; it bounds both the scissor clip and the
     * click filter.
     */
    private int listBottom() { return height - 12; }

    @Override
    protected void drawContent(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        hits.clear();
        ctx.fill(0, 0, width, 30, theme.panelHeader);
        ctx.fill(0, 30, width, 32, theme.accent);
        drawBrand(ctx, "ADD SUBMENU", MARGIN, 10, theme.accent);
        String back = "< Back";
        int backX = width - MARGIN - Fonts.width(tr(), back);
        Fonts.draw(ctx, tr(), back, backX, 10, Ui.inside(mouseX, mouseY, backX, 10, Fonts.width(tr(), back), 12) ? theme.accent : theme.textDim);
        hits.add(new Hit(backX, 10, Fonts.width(tr(), back), 12, () -> { Sounds.back(); onClose(); }));
        // Only the Back hit comes before this point, so firstListHit is 1 here.
        firstListHit = hits.size();

        Fonts.draw(ctx, tr(), "A submenu is a button that opens another panel.", MARGIN, 40, theme.textDim);

        int rowW = width - MARGIN * 2 - 12;
        List<PanelData> list = candidates();
        // One extra row is counted for the create entry, so 3 candidates give a content height of
        // 4 * 34 = 136 px.
        scroll.viewport(TOP, listBottom() - TOP, (list.size() + 1) * (ROW_H + 4));

        ctx.enableScissor(0, TOP - 2, width, listBottom());
        int y = TOP - scroll.offset;
        // Hover also needs the pointer strictly inside the band, so a create row scrolled under
        // the header does not light up.
        boolean nh = Ui.inside(mouseX, mouseY, MARGIN, y, rowW, ROW_H) && mouseY > TOP && mouseY < listBottom();
        Ui.roundRect(ctx, MARGIN, y, rowW, ROW_H, 4, nh ? theme.slotHover : theme.slot);
        Ui.roundBorder(ctx, MARGIN, y, rowW, ROW_H, 4, theme.accent);
        Fonts.drawFit(ctx, tr(), "+ Create a new empty submenu", MARGIN + 10, y + 10, rowW - 20, theme.accent);
        // This hit is added even when the row is scrolled out of view; the band filter in
        // mouseClicked keeps clicks outside the band from reaching it.
        hits.add(new Hit(MARGIN, y, rowW, ROW_H, this::createNew));
        y += ROW_H + 4;

        for (PanelData p : list) {
            // Only rows at least partly in the band are drawn and get hits, but y still advances
            // for skipped rows so later rows keep their positions.
            if (y + ROW_H >= TOP && y <= listBottom()) {
                boolean hov = Ui.inside(mouseX, mouseY, MARGIN, y, rowW, ROW_H) && mouseY > TOP && mouseY < listBottom();
                Ui.card(ctx, MARGIN, y, rowW, ROW_H, hov, theme);
                Ui.autoIcon(ctx, tr(), MARGIN + 5, y + 4, 22, iconMod(p), null, p.name, theme);
                Fonts.drawFit(ctx, tr(), p.name, MARGIN + 32, y + 6, rowW - 30 - 20, theme.text);
                Fonts.draw(ctx, tr(), p.visibleSlots().size() + " actions", MARGIN + 32, y + 18, theme.textDim);
                hits.add(new Hit(MARGIN, y, rowW, ROW_H, () -> pick(p)));
            }
            y += ROW_H + 4;
        }
        ctx.disableScissor();
        scroll.render(ctx, width, theme);
        if (list.isEmpty()) {
            // At y = 110 the message sits just below the unscrolled create row, which spans 62 to
            // 92.
            Fonts.drawFitCentered(ctx, tr(), "No other panels yet - create one above.", width / 2, 110, 300, theme.textDim);
        }
    }

    private void createNew() {
        Sounds.click();
        // The id is made unique by the nanosecond clock.
        PanelData sub = new PanelData("sub_" + System.nanoTime(), "Submenu", PanelStyle.GRID, PanelType.CUSTOM);
        Lorvonor.INSTANCE.profile().panels.add(sub);
        Lorvonor.INSTANCE.save();
        // onPick runs before the screen change, and the editor gets this screen's parent, so
        // leaving the editor does not come back to the picker.
        onPick.accept(sub);
        Minecraft.getInstance().setScreenAndShow(new EditorScreen(sub, parent));
    }

    private void pick(PanelData p) {
        Sounds.click();
        onPick.accept(p);
        Minecraft.getInstance().setScreenAndShow(parent);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        if (scroll.mouseClicked(click.x(), click.y(), width)) return true;
        // Outside the list band only the header controls take clicks, so rows scrolled under the
        // header or past the bottom cannot be picked. The loop walks a copy of the hit list, so it
        // is not disturbed if the action changes hits before the loop ends. Each action plays its
        // own sound.
        List<Hit> live = click.y() < TOP || click.y() > listBottom() ? hits.subList(0, firstListHit) : hits;
        for (Hit h : new ArrayList<>(live)) {
            if (Ui.inside(click.x(), click.y(), h.x(), h.y(), h.w(), h.h())) {
                h.action().run();
                return true;
            }
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double ox, double oy) {
        if (scroll.mouseDragged(click.y())) return true;
        return super.mouseDragged(click, ox, oy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) { scroll.mouseReleased(); return super.mouseReleased(click); }

    /**
     * Always returns true, so wheel events never reach the base screen.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double h, double v) {
        scroll.wheel(v);
        return true;
    }
}
