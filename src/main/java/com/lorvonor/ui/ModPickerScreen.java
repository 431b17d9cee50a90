/*
 * Lists DefaultLayout groups, filtered by a fuzzy search box, as a tick list and imports the
 * ticked groups as one merged page or as one panel per group. init loads groups and adds the
 * search box. drawContent filters through shown() every frame and rebuilds both hits and rows.
 * mouseClicked uses those lists in this order: scrollbar, widgets, then a double-click on a row to
 * open ModDetailScreen, then single hits. Selection stores keyOf strings rather than positions, so
 * ticks survive filtering, and both imports read the full groups list through selectedGroups. Each
 * import adds to the profile, optionally frees keys, saves and changes screen.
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
import com.lorvonor.util.Fuzzy;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A checklist of every mod (or mod-less category) that has bindable controls, so individual
 * mods can be ticked for import - a "custom import". Two import modes: one combined panel of
 * everything ticked, or one separate panel per mod. Backed by the {@link DefaultLayout} grouping.
 */
public class ModPickerScreen extends LorvonorScreen {

    private static final int MARGIN = 14;
    private static final int TOP = 66; // below header + search box
    private static final int ROW_H = 32;
    private static final int BOTTOM_H = 30;

    /**
     * Hit carries the click action; Row records each drawn row's rectangle and group, and is used
     * only for double-click lookup.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {}
    private record Row(int x, int y, int w, int h, DefaultLayout.Group group) {}

    private final List<Hit> hits = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    private final Scroll scroll = new Scroll();

    private EditBox search;
    /**
     * Filled in init and treated as the full unfiltered set.
     */
    private List<DefaultLayout.Group> groups;

    /** Selection keys - {@code "mod:<id>"} or {@code "cat:<category>"} for mod-less groups. */
    private final Set<String> selected = new LinkedHashSet<>();
    /**
     * Read by both import paths when slots are created.
     */
    private boolean freeKeys = true;

    public ModPickerScreen(Screen parent) { super("Import mods", parent); }

    @Override
    protected void init() {
        super.init();
        groups = DefaultLayout.collectGroups();
        // The box sits at y 40 to 58, so TOP = 66 keeps the list below it.
        search = new EditBox(tr(), MARGIN, 40, 220, 18, Component.literal("Search mods..."));
        search.setMaxLength(60);
        addRenderableWidget(search);
        setInitialFocus(search);
    }

    private String keyOf(DefaultLayout.Group g) {
        // Groups with a mod id are keyed by it, for example "mod:foo"; others fall back to their
        // display text.
        return g.iconModId != null ? "mod:" + g.iconModId : "cat:" + g.display;
    }

    private List<DefaultLayout.Group> shown() {
        // A missing box before init is treated as an empty query.
        String q = search == null ? "" : search.getValue();
        // A blank query returns the backing list itself, not a copy.
        if (q == null || q.isBlank()) return groups;
        List<DefaultLayout.Group> out = new ArrayList<>();
        for (DefaultLayout.Group g : groups) {
            // A score of zero or more counts as a match, on either the display name or the mod id.
            if (Fuzzy.score(q, g.display) >= 0 || (g.iconModId != null && Fuzzy.score(q, g.iconModId) >= 0)) out.add(g);
        }
        return out;
    }

    private int listBottom() { return height - BOTTOM_H; }

    @Override
    protected void drawContent(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        hits.clear();
        rows.clear();

        context.fill(0, 0, width, 30, theme.panelHeader);
        context.fill(0, 30, width, 32, theme.accent);
        drawBrand(context, "IMPORT MODS", MARGIN, 10, theme.accent);
        String back = "< Back";
        int backX = width - MARGIN - Fonts.width(tr(), back);
        Fonts.draw(context, tr(), back, backX, 10,
                Ui.inside(mouseX, mouseY, backX, 10, Fonts.width(tr(), back), 12) ? theme.accent : theme.textDim);
        hits.add(new Hit(backX, 10, Fonts.width(tr(), back), 12, this::onClose));

        // Starts at MARGIN + 232 = 246, just right of the search box, which ends at 14 + 220 =
        // 234.
        Fonts.draw(context, tr(), "Tick mods to import - double-click one to pick individual keybinds.", MARGIN + 232, 45, theme.textDim);

        List<DefaultLayout.Group> list = shown();
        // Rows step by ROW_H + 4 = 36 pixels, matching the y increment below.
        scroll.viewport(TOP, listBottom() - TOP, list.size() * (ROW_H + 4));
        context.enableScissor(0, TOP - 2, width, listBottom());
        int y = TOP - scroll.offset;
        int rowW = width - MARGIN * 2 - 12;
        for (DefaultLayout.Group g : list) {
            if (y + ROW_H >= TOP && y <= listBottom()) {
                // Hover needs the pointer inside both the row and the visible list band, so
                // clipped row parts don't highlight.
                boolean hov = Ui.inside(mouseX, mouseY, MARGIN, y, rowW, ROW_H) && mouseY > TOP && mouseY < listBottom();
                boolean sel = selected.contains(keyOf(g));
                Ui.roundRect(context, MARGIN, y, rowW, ROW_H, 4, sel ? theme.toggleOnBg : (hov ? theme.slotHover : theme.slot));
                Ui.roundBorder(context, MARGIN, y, rowW, ROW_H, 4, sel ? theme.toggleOn : (hov ? theme.accent : theme.border));

                // Checkbox.
                int cbx = MARGIN + 7, cby = y + ROW_H / 2 - 5;
                Ui.roundRect(context, cbx, cby, 10, 10, 2, sel ? theme.toggleOn : theme.panelHeader);
                Ui.roundBorder(context, cbx, cby, 10, 10, 2, sel ? theme.toggleOn : theme.borderStrong);
                if (sel) context.fill(cbx + 3, cby + 3, cbx + 7, cby + 7, theme.badgeText);

                // A 24-pixel icon sits after the checkbox; text starts at MARGIN + 54 to clear it.
                Ui.autoIcon(context, tr(), MARGIN + 22, y + 4, 24, g.iconModId, null, g.display, theme);
                Fonts.drawFit(context, tr(), g.display, MARGIN + 54, y + 6, rowW - 32 - 90, theme.text);
                Fonts.draw(context, tr(), g.actions.size() + " controls", MARGIN + 54, y + 18, theme.textDim);

                // Recorded with the same rectangle as the hit below so a double-click can find
                // this group.
                rows.add(new Row(MARGIN, y, rowW, ROW_H, g));
                // The key is worked out at click time from the captured group. remove returning
                // false means the key was absent, so it is added.
                hits.add(new Hit(MARGIN, y, rowW, ROW_H, () -> {
                    String k = keyOf(g);
                    if (!selected.remove(k)) selected.add(k);
                }));
            }
            y += ROW_H + 4;
        }
        context.disableScissor();
        scroll.render(context, width, theme);

        // Drawn after clipping is turned off, so the message isn't cut by the scissor.
        if (list.isEmpty()) {
            Ui.centerText(context, tr(), "No mods with keybinds match.", width / 2, TOP + 20, theme.textDim);
        }

        // --- bottom bar ---
        int by = height - BOTTOM_H + 4;
        context.fill(0, by - 4, width, height, theme.panelHeader);
        context.fill(0, by - 4, width, by - 3, theme.border);

        int n = selected.size();
        // The count is of stored keys, which can include groups hidden by the current filter.
        Fonts.draw(context, tr(), n == 0 ? "Nothing selected" : n + " selected", MARGIN, by + 6, theme.textDim);

        // "Free the original keys" importer toggle.
        int fx = MARGIN + 90, fboxY = by + 4;
        Ui.roundRect(context, fx, fboxY, 10, 10, 2, freeKeys ? theme.toggleOn : theme.panelHeader);
        Ui.roundBorder(context, fx, fboxY, 10, 10, 2, freeKeys ? theme.toggleOn : theme.borderStrong);
        if (freeKeys) context.fill(fx + 3, fboxY + 3, fx + 7, fboxY + 7, theme.badgeText);
        Fonts.draw(context, tr(), "Free the original keys", fx + 15, by + 6, freeKeys ? theme.text : theme.textDim);
        // The hit covers the checkbox and its label, 150 wide, from 2 pixels above the box.
        hits.add(new Hit(fx, fboxY - 2, 150, 16, () -> freeKeys = !freeKeys));

        // Right side: three bottom actions (right-aligned, laid out leftwards).
        int bx = width - MARGIN;
        // Each call returns the button's left edge, and the next button is placed 6 pixels left of
        // it. With width 400, the first button ends at x 386.
        bx = bottomButton(context, "Combine into one panel", bx, by, mouseX, mouseY, n >= 1, this::importCombined);
        bx -= 6;
        bx = bottomButton(context, "Separate panels", bx, by, mouseX, mouseY, n >= 1, this::importSeparate);
        bx -= 6;
        // "Select all" adds only the groups shown under the current filter; "Clear" empties the
        // whole selection, hidden groups included.
        bottomButton(context, selected.isEmpty() ? "Select all" : "Clear", bx, by, mouseX, mouseY, true, () -> {
            if (selected.isEmpty()) for (DefaultLayout.Group g : shown()) selected.add(keyOf(g));
            else selected.clear();
        });
    }

    /** Draws a bottom-bar button ending at {@code rightX}; returns its left edge. */
    private int bottomButton(GuiGraphicsExtractor context, String label, int rightX, int y, int mx, int my, boolean enabled, Runnable a) {
        // Width is the label width plus 14 pixels of padding, and the button is laid out leftwards
        // from rightX.
        int w = Fonts.width(tr(), label) + 14;
        int x = rightX - w;
        boolean hov = enabled && Ui.inside(mx, my, x, y, w, 19);
        Ui.roundRect(context, x, y, w, 19, 3, hov ? theme.slotHover : theme.slot);
        Ui.roundBorder(context, x, y, w, 19, 3, hov ? theme.accent : theme.border);
        Fonts.drawFitCentered(context, tr(), label, x + w / 2, y + 5, w - 6, enabled ? theme.accent : theme.textDim);
        // Disabled buttons get no hover and no hit, so clicking them does nothing.
        if (enabled) hits.add(new Hit(x, y, w, 19, a));
        return x;
    }

    // --- import actions ---

    /** The selected groups, in their collection order. */
    private List<DefaultLayout.Group> selectedGroups() {
        List<DefaultLayout.Group> out = new ArrayList<>();
        // Walks groups rather than the set, so results follow collection order, not tick order,
        // and keys with no matching group are ignored.
        for (DefaultLayout.Group g : groups) if (selected.contains(keyOf(g))) out.add(g);
        return out;
    }

    private void freeKeysOf(PanelData p) {
        if (!freeKeys) return;
        for (SlotData s : p.slots) {
            // Hidden and empty slots are passed over.
            if (!s.hidden && !s.isEmpty()) Lorvonor.INSTANCE.applyKeyFreeing(s);
        }
    }

    /** One panel per selected mod. */
    private void importSeparate() {
        List<DefaultLayout.Group> sel = selectedGroups();
        if (sel.isEmpty()) return;
        PanelData first = null;
        // Numbering starts at the current panel count and goes up by one per new panel given to
        // buildPanelFor.
        int i = Lorvonor.INSTANCE.profile().panels.size();
        for (DefaultLayout.Group g : sel) {
            PanelData p = DefaultLayout.buildPanelFor(g, i++);
            Lorvonor.INSTANCE.profile().panels.add(p);
            freeKeysOf(p);
            if (first == null) first = p;
        }
        Lorvonor.INSTANCE.save();
        // A single imported group opens straight in the editor; several return to the parent
        // screen.
        Minecraft.getInstance().setScreenAndShow(sel.size() == 1 && first != null ? new EditorScreen(first, parent) : parent);
    }

    /** Everything selected merged into one panel. */
    private void importCombined() {
        List<DefaultLayout.Group> sel = selectedGroups();
        if (sel.isEmpty()) return;
        StringBuilder name = new StringBuilder();
        for (DefaultLayout.Group g : sel) {
            if (name.length() > 0) name.append(" + ");
            name.append(g.display);
        }
        // Names over 28 characters are cut to 26 plus "...". "Alpha + Beta + Gamma + Delta" is
        // exactly 28 and is kept whole.
        String n = name.length() > 28 ? name.substring(0, 26) + "..." : name.toString();
        PanelData panel = new PanelData("page_" + System.nanoTime(), n, PanelStyle.GRID, PanelType.PAGE);
        // The merged page takes the icon of the first selected group.
        panel.iconModId = sel.get(0).iconModId;
        for (DefaultLayout.Group g : sel) {
            for (BindableAction a : g.actions) {
                SlotData slot = SlotData.action(a.providerId(), a.id(), a.label());
                // Unbound vanilla keys are still added, but as hidden slots.
                if (a instanceof VanillaAction va && va.binding().isUnbound()) slot.hidden = true;
                if (a.supportsRealState()) slot.treatAsToggle = true;
                panel.slots.add(slot);
                // When freeKeys is set, every slot, hidden ones included, is passed to
                // applyKeyFreeing as it is added.
                if (freeKeys) Lorvonor.INSTANCE.applyKeyFreeing(slot);
            }
        }
        Lorvonor.INSTANCE.profile().panels.add(panel);
        // freeKeysOf then passes the visible, non-empty slots again.
        freeKeysOf(panel);
        Lorvonor.INSTANCE.save();
        Minecraft.getInstance().setScreenAndShow(new EditorScreen(panel, parent));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        if (scroll.mouseClicked(click.x(), click.y(), width)) return true;
        // Super goes first so the search box takes clicks meant for it before any row logic runs.
        if (super.mouseClicked(click, doubled)) return true; // search box gets first refusal
        // The first click of a double-click already toggled the row through hits, so the second
        // one opens the detail screen without toggling again.
        if (doubled) {
            for (Row r : new ArrayList<>(rows)) {
                if (Ui.inside(click.x(), click.y(), r.x(), r.y(), r.w(), r.h())) {
                    Sounds.open();
                    // This screen is passed as the parent, so going back returns here with the
                    // selection unchanged.
                    Minecraft.getInstance().setScreenAndShow(new ModDetailScreen(this, r.group()));
                    return true;
                }
            }
        }
        for (Hit h : new ArrayList<>(hits)) {
            if (Ui.inside(click.x(), click.y(), h.x(), h.y(), h.w(), h.h())) {
                Sounds.click();
                h.action.run();
                return true;
            }
        }
        // Returns false instead of calling super, which has already had the click.
        return false;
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
     * Wheel input always scrolls the list and is reported as handled.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double h, double v) { scroll.wheel(v); return true; }
}
