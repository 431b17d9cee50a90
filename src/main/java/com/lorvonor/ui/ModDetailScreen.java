/*
 * Shows one DefaultLayout.Group's actions as a scrollable tick list and imports the ticked subset
 * as a new panel. The constructor seeds the picked set. drawContent redraws the whole screen every
 * frame and rebuilds the hits list of clickable rectangles. mouseClicked then runs the first hit
 * under the pointer, so clicks always use the layout of the last drawn frame. doImport walks
 * group.actions in their own order, not tick order, turns each ticked action into a slot, saves
 * the profile and switches to the editor.
 */
package com.lorvonor.ui;

import com.lorvonor.api.BindableAction;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.core.DefaultLayout;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.PanelStyle;
import com.lorvonor.model.PanelType;
import com.lorvonor.model.SlotData;
import com.lorvonor.provider.VanillaAction;
import com.lorvonor.util.ActionSearch;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Opens from a mod's row in {@link ModPickerScreen}. All of the mod's bindable controls are
 * laid out as a checklist (ticked by default, except unbound vanilla keys); the user ticks just
 * the ones they want and the chosen subset is imported as a panel.
 */
public class ModDetailScreen extends LorvonorScreen {

    private static final int MARGIN = 14;
    private static final int TOP = 62;
    private static final int ROW_H = 26;
    private static final int BOTTOM_H = 30;

    /**
     * A clickable rectangle paired with the action it runs; instances live for a single frame.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {}

    private final DefaultLayout.Group group;
    /**
     * Order matters because mouseClicked runs the first match: Back, All / None, the visible rows,
     * the free-keys toggle, then the import button.
     */
    private final List<Hit> hits = new ArrayList<>();
    private final Scroll scroll = new Scroll();

    /** Ids of the controls currently ticked. Starts as everything except unbound vanilla keys. */
    private final Set<String> picked = new LinkedHashSet<>();

    /** Free the ticked controls' keys by default. */
    private boolean freeKeys = true;

    public ModDetailScreen(Screen parent, DefaultLayout.Group group) {
        super(group.display, parent);
        this.group = group;
        for (BindableAction a : group.actions) {
            // Only unbound vanilla keys start unticked; every other action is ticked whatever its
            // binding.
            if (a instanceof VanillaAction va && va.binding().isUnbound()) continue; // pre-unticked
            picked.add(a.id());
        }
    }

    /**
     * The list area ends where the bottom bar starts; for example, a height of 240 gives 210.
     */
    private int listBottom() { return height - BOTTOM_H; }

    @Override
    protected void drawContent(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // Without clearing, rectangles from earlier frames at old scroll positions would stay
        // clickable.
        hits.clear();

        context.fill(0, 0, width, 30, theme.panelHeader);
        context.fill(0, 30, width, 32, theme.accent);

        // Header: icon + mod name + Back.
        Ui.autoIcon(context, tr(), 14, 6, 18, group.iconModId, null, group.display, theme);
        drawBrand(context, group.display.toUpperCase(), 14 + 24, 10, theme.accent);
        String back = "< Back";
        int backX = width - 14 - Fonts.width(tr(), back);
        Fonts.draw(context, tr(), back, backX, 10,
                Ui.inside(mouseX, mouseY, backX, 10, Fonts.width(tr(), back), 12) ? theme.accent : theme.textDim);
        hits.add(new Hit(backX, 10, Fonts.width(tr(), back), 12, () -> { Sounds.back(); onClose(); }));

        Fonts.draw(context, tr(), "Tick the controls you want. Unticked ones are left alone.", MARGIN, 40, theme.textDim);

        // All / None toggle.
        int selAllW = Fonts.width(tr(), "All / None") + 14;
        hbtnAt(context, "All / None", width - MARGIN - selAllW, 36, selAllW, mouseX, mouseY, theme.text, () -> {
            // A picked size equal to the action count is treated as all ticked, so the button
            // clears; otherwise every id is added and the set ignores ids already present.
            if (picked.size() == group.actions.size()) picked.clear();
            else for (BindableAction a : group.actions) picked.add(a.id());
        });

        // --- scrollable control checklist ---
        scroll.viewport(TOP, listBottom() - TOP, group.actions.size() * (ROW_H + 3));
        // Clips row drawing to the list band so scrolled rows don't paint over the header or the
        // bottom bar.
        context.enableScissor(0, TOP - 2, width, listBottom());
        // Each row takes ROW_H + 3 = 29 pixels, the same stride given to the viewport above, so
        // the scroll range fits the content.
        int y = TOP - scroll.offset;
        int rowW = width - MARGIN * 2 - 12;
        for (BindableAction a : group.actions) {
            // Only rows that overlap the list band are drawn and registered as hits. For example,
            // with TOP 62 a row at y 40 still qualifies because 40 + 26 = 66 >= 62.
            if (y + ROW_H >= TOP && y <= listBottom()) {
                // The extra mouseY bounds stop the clipped part of a row outside the band from
                // showing hover.
                boolean hov = Ui.inside(mouseX, mouseY, MARGIN, y, rowW, ROW_H) && mouseY > TOP && mouseY < listBottom();
                boolean sel = picked.contains(a.id());
                Ui.roundRect(context, MARGIN, y, rowW, ROW_H, 4, sel ? theme.toggleOnBg : (hov ? theme.slotHover : theme.slot));
                Ui.roundBorder(context, MARGIN, y, rowW, ROW_H, 4, sel ? theme.toggleOn : (hov ? theme.accent : theme.border));
                // Centres the 10-pixel box: 26 / 2 - 5 = 8, so it spans y + 8 to y + 18.
                int cbx = MARGIN + 7, cby = y + ROW_H / 2 - 5;
                Ui.roundRect(context, cbx, cby, 10, 10, 2, sel ? theme.toggleOn : theme.panelHeader);
                Ui.roundBorder(context, cbx, cby, 10, 10, 2, sel ? theme.toggleOn : theme.borderStrong);
                if (sel) context.fill(cbx + 3, cby + 3, cbx + 7, cby + 7, theme.badgeText);

                // The label width is capped at rowW - 140 to leave room for the key name drawn on
                // the right.
                Fonts.drawFit(context, tr(), a.label(), MARGIN + 24, y + 4, rowW - 140, theme.text);
                Fonts.draw(context, tr(), Ui.truncate(tr(), a.category(), 160), MARGIN + 24, y + 14, theme.textDim);
                String k = ActionSearch.keyName(a.currentKey());
                // Empty key names and "Not bound" both count as no key and are shown as "unused".
                boolean unbound = k.isEmpty() || k.equals("Not bound");
                String kl = unbound ? "unused" : "[" + k + "]";
                Fonts.draw(context, tr(), kl, MARGIN + rowW - Fonts.width(tr(), kl) - 8, y + 9,
                        unbound ? theme.textDim : theme.accentDim);

                // Copied into a final local so the click lambda toggles this row's id: remove
                // returns false when absent, and the id is then added.
                final String id = a.id();
                hits.add(new Hit(MARGIN, y, rowW, ROW_H, () -> { if (!picked.remove(id)) picked.add(id); }));
            }
            // y advances for every action, drawn or not, so row positions stay tied to list order
            // and scroll offset.
            y += ROW_H + 3;
        }
        // Clipping ends before the scrollbar and bottom bar so they are drawn in full.
        context.disableScissor();
        scroll.render(context, width, theme);

        // --- bottom bar ---
        int by = height - BOTTOM_H + 4;
        context.fill(0, by - 4, width, height, theme.panelHeader);
        context.fill(0, by - 4, width, by - 3, theme.border);
        Fonts.draw(context, tr(), picked.size() + " / " + group.actions.size() + " selected", MARGIN, by + 6, theme.textDim);

        // "Free the original keys" importer toggle.
        int fx = MARGIN + 110, fboxY = by + 4;
        Ui.roundRect(context, fx, fboxY, 10, 10, 2, freeKeys ? theme.toggleOn : theme.panelHeader);
        Ui.roundBorder(context, fx, fboxY, 10, 10, 2, freeKeys ? theme.toggleOn : theme.borderStrong);
        if (freeKeys) context.fill(fx + 3, fboxY + 3, fx + 7, fboxY + 7, theme.badgeText);
        Fonts.draw(context, tr(), "Free the original keys", fx + 15, by + 6, freeKeys ? theme.text : theme.textDim);
        // The hit box covers the checkbox and its label, 150 wide, starting 2 pixels above the
        // box.
        hits.add(new Hit(fx, fboxY - 2, 150, 16, () -> freeKeys = !freeKeys));

        String imp = "Import " + picked.size() + " as a panel";
        int iw = Fonts.width(tr(), imp) + 16;
        // The button stays clickable when nothing is ticked; only its colour dims, and doImport
        // returns early.
        hbtnAt(context, imp, width - MARGIN - iw, by, iw, mouseX, mouseY, picked.isEmpty() ? theme.textDim : theme.accent, this::doImport);
    }

    /**
     * Draws a 19-pixel-high button with hover styling and registers its action as a hit for this
     * frame.
     */
    private void hbtnAt(GuiGraphicsExtractor context, String label, int x, int y, int w, int mx, int my, int color, Runnable a) {
        boolean hov = Ui.inside(mx, my, x, y, w, 19);
        Ui.roundRect(context, x, y, w, 19, 3, hov ? theme.slotHover : theme.slot);
        Ui.roundBorder(context, x, y, w, 19, 3, hov ? theme.accent : theme.border);
        Fonts.drawFitCentered(context, tr(), label, x + w / 2, y + 5, w - 6, color);
        hits.add(new Hit(x, y, w, 19, a));
    }

    /** Builds a custom panel containing only the ticked controls, then opens the editor. */
    private void doImport() {
        if (picked.isEmpty()) return;
        // System.nanoTime gives the panel id a unique-per-call suffix.
        PanelData panel = new PanelData("panel_" + System.nanoTime(), group.display, PanelStyle.GRID, PanelType.MOD_PANEL);
        panel.iconModId = group.iconModId;
        for (BindableAction a : group.actions) {
            if (!picked.contains(a.id())) continue;
            SlotData slot = SlotData.action(a.providerId(), a.id(), a.label());
            // Actions that report real state become toggle slots.
            if (a.supportsRealState()) slot.treatAsToggle = true;
            panel.slots.add(slot);
            if (freeKeys) Lorvonor.INSTANCE.applyKeyFreeing(slot);
        }
        // The panel is added and saved before the editor opens. The editor gets this screen's
        // parent, so leaving it skips this screen.
        Lorvonor.INSTANCE.profile().panels.add(panel);
        Lorvonor.INSTANCE.save();
        Minecraft.getInstance().setScreenAndShow(new EditorScreen(panel, parent));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // The scrollbar gets the click before any row or button.
        if (scroll.mouseClicked(click.x(), click.y(), width)) return true;
        // Loops over a copy so a hit action that changes the list can't break the iteration.
        for (Hit h : new ArrayList<>(hits)) {
            if (Ui.inside(click.x(), click.y(), h.x(), h.y(), h.w(), h.h())) {
                Sounds.click();
                h.action.run();
                return true;
            }
        }
        // Reached only when no scrollbar or hit took the click.
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        // A drag on the scrollbar is consumed; other drags pass on.
        if (scroll.mouseDragged(click.y())) return true;
        return super.mouseDragged(click, dx, dy);
    }

    /**
     * The scroll drag is ended before normal release handling.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent click) { scroll.mouseReleased(); return super.mouseReleased(click); }

    /**
     * Wheel input always scrolls the list and is reported as handled, whatever the pointer
     * position.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double h, double v) { scroll.wheel(v); return true; }
}
