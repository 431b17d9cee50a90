/*
 * Draws the main manager screen with two tabs and routes clicks to the controls it drew. The
 * Panels tab lists the profile's panels, and the Keybinds tab lists every bindable action. Each
 * frame, drawContent clears hits and refills it while painting the header, the sub-bar and the
 * visible rows, so mouseClicked tests the areas from the last drawn frame. Header and sub-bar
 * areas come first in that list, and firstListHit marks where the list rows begin. Changes to
 * panels or bindings go through Lorvonor.INSTANCE and are followed by a save call; most
 * sub-screens are opened with this screen as their parent.
 */
package com.lorvonor.ui;

import com.lorvonor.api.BindableAction;
import com.lorvonor.api.LorvonorApi;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.core.Conflicts;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.PanelStyle;
import com.lorvonor.model.PanelType;
import com.lorvonor.model.ProfileData;
import com.lorvonor.model.SlotData;
import com.lorvonor.util.ActionSearch;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class ManagerScreen extends LorvonorScreen {

    /**
     * Layout in GUI pixels. The header band is 32 tall with a 2-pixel accent line below it, and
     * the sub-bar controls start at y 40. The scrolling list runs from y 68 down to MARGIN above
     * the bottom edge.
     */
    private static final int HEADER_H = 32;
    private static final int SUBBAR_Y = 40;
    private static final int LIST_TOP = 68;
    private static final int MARGIN = 14;

    /**
     * A clickable rectangle recorded while drawing. action runs on any non-right click and right
     * runs on a right click; either may be null.
     */
    private record Hit(int x, int y, int w, int h, Runnable action, Runnable right) {}

    /**
     * 0 shows the Panels tab and 1 the Keybinds tab. scrollP and scrollK hold separate offsets, so
     * switching tabs keeps each list's position.
     */
    private int tab = 0;
    private final Scroll scrollP = new Scroll();
    private final Scroll scrollK = new Scroll();
    /**
     * Created in init and shown only on the Keybinds tab; the Panels tab parks it off screen at y
     * -200.
     */
    private EditBox search;
    private final ContextMenu menu = new ContextMenu();
    private final List<Hit> hits = new ArrayList<>();
    /** Index of the first list row's hit; those before it are header and sub-bar controls. */
    private int firstListHit;

    /**
     * Cached for the lifetime of this screen instance, so actions registered after first use do
     * not show until a new ManagerScreen is built.
     */
    private List<BindableAction> keybindCache;
    private ActionSearch.Mode mode = ActionSearch.Mode.ALL;

    /** First run goes through the tutorial; returning users land on the manager. */
    public static Screen entry(Screen parent) {
        // Loading must happen before reading config, because tutorialDone lives in the loaded
        // config.
        Lorvonor.INSTANCE.ensureLoaded();
        if (!Lorvonor.INSTANCE.config.tutorialDone) return new TutorialScreen(parent);
        return new ManagerScreen(parent);
    }

    public ManagerScreen(Screen parent) {
        super("Lorvonor", parent);
    }

    /** Radial panels get the radial editor, everything else the grid editor. */
    static Screen editorFor(PanelData p, Screen parent) {
        return p.style == PanelStyle.RADIAL
                ? new RadialEditorScreen(p, parent)
                : new EditorScreen(p, parent);
    }

    /** Action keys already sitting in some panel's slots. */
    private Set<String> inPanelKeys() {
        Set<String> out = new HashSet<>();
        var profile = Lorvonor.INSTANCE.profile();
        // With no active profile the set is empty, so the IN_PANELS filter has nothing to match.
        if (profile == null) return out;
        for (var panel : profile.panels)
            for (var s : panel.slots)
                if (!s.isEmpty()) out.add(s.actionKey());
        return out;
    }

    @Override
    protected void init() {
        super.init();
        Lorvonor.INSTANCE.ensureLoaded();
        // The box is 230 wide at x MARGIN. The mode chips start at MARGIN + 238, which leaves an
        // 8-pixel gap after it.
        search = new EditBox(tr(), MARGIN, SUBBAR_Y + 2, 230, 18, Component.literal("Search..."));
        search.setMaxLength(100);
        // Any edit to the query jumps the keybind list back to the top, so a shorter result list
        // is not left scrolled past its end.
        search.setResponder(s -> scrollK.offset = 0);
        addRenderableWidget(search);
    }

    /**
     * Picks the scroll state for the active tab; rendering, clicks, drags and wheel input all go
     * through this.
     */
    private Scroll scroll() { return tab == 0 ? scrollP : scrollK; }
    private int listBottom() { return height - MARGIN; }
    private List<BindableAction> allKeybinds() {
        // Built once on first use and reused afterwards.
        if (keybindCache == null) keybindCache = LorvonorApi.allActions();
        return keybindCache;
    }

    private String panelIconMod(PanelData p) {
        // An explicit icon mod on the panel wins. Otherwise the first non-empty slot whose
        // resolved action reports a mod id supplies it, and null means neither was found.
        if (p.iconModId != null && !p.iconModId.isBlank()) return p.iconModId;
        for (var s : p.slots) {
            if (s.isEmpty()) continue;
            BindableAction a = Lorvonor.INSTANCE.resolve(s);
            if (a != null && a.modId() != null) return a.modId();
        }
        return null;
    }

    @Override
    protected void drawContent(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Hits are rebuilt from scratch every frame, so their positions always match what was just
        // drawn.
        hits.clear();

        // Header band
        g.fill(0, 0, width, HEADER_H, theme.panelHeader);
        g.fill(0, HEADER_H, width, HEADER_H + 2, theme.accent);
        drawBrand(g, "LORVONOR", MARGIN, 11, theme.accent);
        // The tabs start 26 pixels past the brand text. Each tabButton call returns the x where
        // the next control starts, which positions the freed-keys badge.
        int cx = MARGIN + Fonts.width(tr(), "LORVONOR") + 26;
        cx = tabButton(g, "Panels", 0, cx, mouseX, mouseY);
        cx = tabButton(g, "Keybinds", 1, cx, mouseX, mouseY);

        int freed = Lorvonor.INSTANCE.freedCount();
        if (freed > 0) {
            // For example, a count of 1 reads "1 key freed" and 3 reads "3 keys freed". The pill
            // is the text width plus 14, with the text centred and fitted to 6 pixels less.
            String badge = freed + (freed == 1 ? " key freed" : " keys freed");
            int bw = Fonts.width(tr(), badge) + 14;
            Ui.roundRect(g, cx + 8, 8, bw, 17, 8, theme.accentSoft());
            Ui.roundBorder(g, cx + 8, 8, bw, 17, 8, theme.accent);
            Fonts.drawFitCentered(g, tr(), badge, cx + 8 + bw / 2, 12, bw - 6, theme.accent);
        }

        // Right side of the header, laid out right to left.
        int rx = width - MARGIN;
        // Each headerLink returns its own left edge, and the next call subtracts 12 from it. So
        // "Esc" sits at the right margin, with "Look", "Profiles" and "Tutorial" stacked leftward.
        rx = headerLink(g, "Esc", rx, mouseX, mouseY, theme.textDim, this::onClose);
        rx = headerLink(g, "Look", rx - 12, mouseX, mouseY, theme.text,
                () -> Minecraft.getInstance().setScreenAndShow(new SettingsScreen(this)));
        rx = headerLink(g, "Profiles", rx - 12, mouseX, mouseY, theme.text,
                () -> Minecraft.getInstance().setScreenAndShow(new ProfilesScreen(this)));
        rx = headerLink(g, "Tutorial", rx - 12, mouseX, mouseY, theme.text,
                () -> Minecraft.getInstance().setScreenAndShow(new TutorialScreen(parent)));

        // Sub-bar actions
        if (tab == 0) {
            // The search box is a real widget that would still take clicks if left in place, so on
            // this tab it is moved off screen instead of removed.
            search.setY(-200);
            int x = MARGIN;
            x = subButton(g, "+ Add a mod", x, mouseX, mouseY,
                    () -> Minecraft.getInstance().setScreenAndShow(new ModPickerScreen(this)));
            x = subButton(g, "+ New panel", x, mouseX, mouseY,
                    () -> createPanel(PanelType.CUSTOM, "New Panel"));
            x = subButton(g, "+ New page", x, mouseX, mouseY,
                    () -> createPanel(PanelType.PAGE, "New Page"));
            Fonts.draw(g, tr(), "Click a panel to edit it. Bind any panel to any key.", x + 6, SUBBAR_Y + 7, theme.textDim);
        } else {
            search.setX(MARGIN);
            search.setY(SUBBAR_Y + 2);
            int chipX = MARGIN + 238;
            for (ActionSearch.Mode m : ActionSearch.Mode.values())
                chipX = chip(g, m, chipX, mouseX, mouseY);
        }

        // Everything added after this point belongs to the list band. mouseClicked uses this index
        // to ignore row areas when the click is outside that band.
        firstListHit = hits.size();
        // Clips row drawing to the list band, from 2 pixels above LIST_TOP down to listBottom, so
        // rows scrolled partly out do not paint over the sub-bar.
        g.enableScissor(0, LIST_TOP - 2, width, listBottom());
        if (tab == 0) drawPanelsTab(g, mouseX, mouseY);
        else drawKeybindsTab(g, mouseX, mouseY);
        g.disableScissor();
        // Drawn after the scissor is disabled so the scrollbar and the context menu are not
        // clipped to the list band.
        scroll().render(g, width, theme);
        menu.render(g, mouseX, mouseY, theme, tr());
    }

    private void drawPanelsTab(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        ProfileData profile = Lorvonor.INSTANCE.profile();
        final int h = 40;
        // Each row is 40 tall plus a 6-pixel gap, so the content height is panels × 46. For
        // example, 3 panels give 138 pixels for the scroll state to clamp against.
        scrollP.viewport(LIST_TOP, listBottom() - LIST_TOP, profile.panels.size() * (h + 6));
        int y = LIST_TOP - scrollP.offset;
        int x = MARGIN, w = width - MARGIN * 2 - 12;
        for (PanelData panel : profile.panels) {
            // Rows entirely outside the band are skipped but still advance y, so later rows keep
            // their positions.
            if (y + h >= LIST_TOP && y <= listBottom())
                drawPanelRow(g, panel, x, y, w, h, mouseX, mouseY);
            y += h + 6;
        }

        // Empty state with an actual way forward.
        int total = 0;
        // The empty state depends on visible slots across all panels, not on the panel count, so
        // it also shows when panels exist but every one is empty.
        for (PanelData p : profile.panels) total += p.visibleSlots().size();
        if (total == 0) {
            int ew = Math.min(360, width - 60);
            int ex = width / 2 - ew / 2;
            // y is already past the last row here, so the call-to-action card sits below any empty
            // panels.
            int ey = y + 14;
            Ui.roundRect(g, ex, ey, ew, 74, 5, theme.slot);
            Ui.roundBorder(g, ex, ey, ew, 74, 5, theme.accent);
            Fonts.drawFitCentered(g, tr(), "Lorvonor is empty - that's on purpose.", width / 2,
                    ey + 10, ew - 20, theme.text);
            Fonts.drawFitCentered(g, tr(), "Import a mod's keybinds and fold them onto one key.",
                    width / 2, ey + 24, ew - 20, theme.textDim);
            String cta = "Import your mods";
            int cw = Fonts.width(tr(), cta) + 26;
            int cx = width / 2 - cw / 2;
            int cy = ey + 44;
            boolean hovered = Ui.inside(mouseX, mouseY, cx, cy, cw, 20);
            Ui.roundRect(g, cx, cy, cw, 20, 4, hovered ? theme.accent : theme.panelHeader);
            Ui.roundBorder(g, cx, cy, cw, 20, 4, theme.accent);
            Fonts.drawFitCentered(g, tr(), cta, width / 2, cy + 6, cw - 8,
                    hovered ? theme.badgeText : theme.accent);
            hits.add(new Hit(cx, cy, cw, 20,
                    () -> Minecraft.getInstance().setScreenAndShow(new ModPickerScreen(this)), null));
        }
    }

    private void drawPanelRow(GuiGraphicsExtractor g, PanelData panel, int x, int y, int w, int h, int mouseX, int mouseY) {
        // Hover also requires the pointer to be inside the list band, so a row clipped under the
        // sub-bar does not highlight.
        boolean hovered = Ui.inside(mouseX, mouseY, x, y, w, h)
                && mouseY > LIST_TOP && mouseY < listBottom();
        Ui.card(g, x, y, w, h, hovered, theme);
        Ui.autoIcon(g, tr(), x + 6, y + 5, h - 10, panelIconMod(panel), null, panel.name, theme);
        // 210 pixels are reserved on the right for the Delete, Open and key buttons, and the name
        // is fitted into the rest.
        Fonts.drawFit(g, tr(), panel.name, x + h, y + 7, w - h - 210, theme.text);
        String meta = "" + panel.style + "  " + panel.visibleSlots().size() + " actions"
                + (panel.minimal ? "  minimal" : "") + (panel.holdToOpen ? "  hold" : "");
        Fonts.draw(g, tr(), meta, x + h, y + 22, theme.textDim);

        // Right-aligned controls, laid out right to left; the rest of the row opens the editor.
        int bx = x + w - 8;
        // Each rightButton adds its own hit before the row's whole-area hit is added below.
        // Because the first match wins, the buttons take clicks ahead of the row.
        bx = rightButton(g, "Delete", bx, y + 10, mouseX, mouseY, 0xFFE0655F, () -> confirmDelete(panel));
        bx -= 5;
        bx = rightButton(g, "Open", bx, y + 10, mouseX, mouseY, theme.text, () -> openPanel(panel));
        bx -= 8;
        // A clashing open key gets a "! " prefix and an amber tint instead of the accent colour.
        boolean clash = Conflicts.any(panel.openKey, panel, null);
        bx = rightButton(g, (clash ? "! " : "") + keyName(panel.openKey), bx, y + 10, mouseX, mouseY,
                clash ? 0xFFE0A23A : theme.accent, () -> rebindPanel(panel));
        // The row's hit stops at the left edge of the key button, so the buttons are never
        // covered. A left click opens the editor and a right click opens the panel's context menu
        // at the pointer.
        hits.add(new Hit(x, y, Math.max(0, bx - x), h, () -> Minecraft.getInstance().setScreenAndShow(editorFor(panel, this)),
                () -> openPanelMenu(panel, mouseX, mouseY)));
    }

    private void drawKeybindsTab(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        List<BindableAction> list = filtered();
        final int h = 28;
        // Keybind rows are 28 tall with a 3-pixel gap, giving a 31-pixel pitch. For example, 100
        // matching actions give 3100 pixels of content.
        scrollK.viewport(LIST_TOP, listBottom() - LIST_TOP, list.size() * (h + 3));
        int y = LIST_TOP - scrollK.offset;
        int x = MARGIN, w = width - MARGIN * 2 - 12;
        for (BindableAction action : list) {
            if (y + h >= LIST_TOP && y <= listBottom())
                drawKeybindRow(g, action, x, y, w, h, mouseX, mouseY);
            y += h + 3;
        }
        if (list.isEmpty())
            Ui.centerText(g, tr(), "Nothing matches that search.", width / 2, LIST_TOP + 20, theme.textDim);
    }

    private List<BindableAction> filtered() {
        // The set of keys already in panels is built only for the IN_PANELS mode; the other modes
        // get null.
        return ActionSearch.filter(allKeybinds(), search.getValue(), mode,
                mode == ActionSearch.Mode.IN_PANELS ? inPanelKeys() : null);
    }

    private int chip(GuiGraphicsExtractor g, ActionSearch.Mode m, int x, int mouseX, int mouseY) {
        String label = m.label;
        int w = Fonts.width(tr(), label) + 12;
        boolean active = mode == m;
        boolean hot = Ui.inside(mouseX, mouseY, x, SUBBAR_Y + 1, w, 18);
        Ui.roundRect(g, x, SUBBAR_Y + 1, w, 18, 8,
                active ? theme.accent : (hot ? theme.slotHover : theme.slot));
        Ui.roundBorder(g, x, SUBBAR_Y + 1, w, 18, 8, active ? theme.accent : theme.border);
        Fonts.drawFitCentered(g, tr(), label, x + w / 2, SUBBAR_Y + 6, w - 6,
                active ? theme.badgeText : theme.textDim);
        // Choosing a chip also resets the keybind scroll, since the filtered list changes length.
        hits.add(new Hit(x, SUBBAR_Y + 1, w, 18, () -> { mode = m; scrollK.offset = 0; }, null));
        return x + w + 4;
    }

    private void drawKeybindRow(GuiGraphicsExtractor g, BindableAction action, int x, int y, int w, int h, int mouseX, int mouseY) {
        boolean hovered = Ui.inside(mouseX, mouseY, x, y, w, h)
                && mouseY > LIST_TOP && mouseY < listBottom();
        Ui.card(g, x, y, w, h, hovered, theme);
        boolean hasKey = action.currentKey() != null;
        Ui.autoIcon(g, tr(), x + 4, y + 4, h - 8, action.modId(), null, action.category(), theme);
        Fonts.drawFit(g, tr(), action.label(), x + h, y + 4, w - h - 250, theme.text);
        Fonts.draw(g, tr(), Ui.truncate(tr(), action.category(), 180),
                x + h, y + 16, theme.textDim);

        // "+ Add" always; unbind and rebind only when the action has a key.
        int bx = x + w - 8;
        bx = rightButton(g, "+ Add", bx, y + 6, mouseX, mouseY, theme.accent, () -> openAddMenu(action, mouseX, mouseY));
        if (hasKey) {
            bx -= 5;
            bx = rightButton(g, "Unbind", bx, y + 6, mouseX, mouseY, theme.textDim,
                    () -> { action.bindTo(InputConstants.UNKNOWN.getName()); Lorvonor.INSTANCE.save(); });
            bx -= 5;
            bx = rightButton(g, keyName(action.currentKey()), bx, y + 6, mouseX, mouseY, theme.text,
                    () -> rebindAction(action));
        }
    }

    private void createPanel(PanelType type, String name) {
        // The id is built from the current time in milliseconds. Only the RADIAL type gets the
        // radial style, so the "New panel" and "New page" buttons both produce grid panels and
        // open the grid editor.
        PanelData panel = new PanelData("panel_" + System.currentTimeMillis(), name,
                type == PanelType.RADIAL ? PanelStyle.RADIAL : PanelStyle.GRID, type);
        Lorvonor.INSTANCE.profile().panels.add(panel);
        Lorvonor.INSTANCE.save();
        Minecraft.getInstance().setScreenAndShow(editorFor(panel, this));
    }

    private void confirmDelete(PanelData panel) {
        Minecraft.getInstance().setScreenAndShow(new ConfirmScreen(this,
                "Delete \"" + panel.name + "\"?",
                panel.visibleSlots().size() + " actions - freed keys will be restored.", "Delete",
                () -> {
                    // Keys freed for each slot are restored before the panel leaves the profile,
                    // and all of this runs only when the user confirms.
                    for (var s : panel.slots) Lorvonor.INSTANCE.restoreKey(s);
                    Lorvonor.INSTANCE.profile().panels.remove(panel);
                    Lorvonor.INSTANCE.save();
                }));
    }

    private void openPanel(PanelData panel) {
        if (panel.style == PanelStyle.RADIAL) {
            // Keyboard code of the open key, or -1 when it has none.
            int holdKey = -1;
            try {
                // Only keyboard keys yield a hold code. Mouse or other key types, a null open key,
                // and any exception from parsing all leave holdKey at -1.
                InputConstants.Key k = panel.openKey == null ? null : InputConstants.getKey(panel.openKey);
                if (k != null && k.getType() == InputConstants.Type.KEYSYM) holdKey = k.getValue();
            } catch (Throwable ignored) {}
            Minecraft.getInstance().setScreenAndShow(new RadialScreen(panel, holdKey));
        } else {
            Minecraft.getInstance().setScreenAndShow(new PanelScreen(panel, this));
        }
    }

    private void rebindPanel(PanelData panel) {
        Minecraft.getInstance().setScreenAndShow(
                new KeyCaptureScreen(this, "Open key for \"" + panel.name + "\"", key -> {
                    // The captured value is stored as is, including null, which keyName displays
                    // as "Bind key".
                    panel.openKey = key;
                    Lorvonor.INSTANCE.save();
                }).forPanel(panel));
    }

    private void rebindAction(BindableAction action) {
        Minecraft.getInstance().setScreenAndShow(
                new KeyCaptureScreen(this, "Key for \"" + action.label() + "\"", key -> {
                    // Unlike panel rebinding, a null capture is turned into the unknown key name,
                    // so the action ends up unbound rather than holding null.
                    action.bindTo(key == null ? InputConstants.UNKNOWN.getName() : key);
                    Lorvonor.INSTANCE.save();
                }).forAction(action.id()));
    }

    private void openPanelMenu(PanelData panel, int mx, int my) {
        List<ContextMenu.Item> items = new ArrayList<>();
        items.add(new ContextMenu.Item("Edit", () -> Minecraft.getInstance().setScreenAndShow(editorFor(panel, this)), false));
        items.add(new ContextMenu.Item("Open (preview)", () -> openPanel(panel), false));
        items.add(new ContextMenu.Item("Bind open key", () -> rebindPanel(panel), false));
        // Delete is the only item here created with true as its third argument.
        items.add(new ContextMenu.Item("Delete panel", () -> confirmDelete(panel), true));
        menu.open(mx, my, items, tr());
    }

    private void openAddMenu(BindableAction action, int mx, int my) {
        List<ContextMenu.Item> items = new ArrayList<>();
        for (PanelData panel : Lorvonor.INSTANCE.profile().panels)
            items.add(new ContextMenu.Item("Add to " + panel.name, () -> {
                        // Each "Add to" item builds its slot when clicked, not when the menu
                        // opens. Actions that support real state are marked as toggles.
                        SlotData s = SlotData.action(action.providerId(), action.id(), action.label());
                        if (action.supportsRealState()) s.treatAsToggle = Boolean.TRUE;
                        panel.slots.add(s);
                        // Key freeing runs after the slot is in the panel, then the profile is
                        // saved.
                        Lorvonor.INSTANCE.applyKeyFreeing(s);
                        Lorvonor.INSTANCE.save();
                    }, false));
        // With no panels, a single item that does nothing keeps the menu from opening empty.
        if (items.isEmpty()) items.add(new ContextMenu.Item("No panels yet", () -> {}, false));
        menu.open(mx, my, items, tr());
    }

    private int tabButton(GuiGraphicsExtractor g, String label, int idx, int x, int mouseX, int mouseY) {
        int w = Fonts.width(tr(), label) + 18;
        boolean active = tab == idx;
        // The hit box is 22 tall while the drawn background is 20, so clicks slightly below the
        // pill still switch tabs.
        boolean hovered = Ui.inside(mouseX, mouseY, x, 6, w, 22);
        if (active || hovered)
            Ui.roundRect(g, x, 6, w, 20, 3, active ? theme.slotHover : theme.slot);
        Fonts.drawFitCentered(g, tr(), label, x + w / 2, 11, w - 6, active ? theme.accent : theme.text);
        // The active tab gets a 2-pixel underline at y 26, inset 4 pixels on each side.
        if (active) g.fill(x + 4, 26, x + w - 4, 28, theme.accent);
        hits.add(new Hit(x, 6, w, 22, () -> tab = idx, null));
        return x + w + 4;
    }

    private int subButton(GuiGraphicsExtractor g, String label, int x, int mouseX, int mouseY, Runnable action) {
        int w = Fonts.width(tr(), label) + 14;
        boolean hovered = Ui.inside(mouseX, mouseY, x, SUBBAR_Y, w, 20);
        Ui.roundRect(g, x, SUBBAR_Y, w, 20, 4, hovered ? theme.slotHover : theme.slot);
        Ui.roundBorder(g, x, SUBBAR_Y, w, 20, 4, hovered ? theme.accent : theme.border);
        Fonts.drawFitCentered(g, tr(), label, x + w / 2, SUBBAR_Y + 6, w - 6, theme.accent);
        hits.add(new Hit(x, SUBBAR_Y, w, 20, action, null));
        // Returns the x for the next button, leaving a 6-pixel gap.
        return x + w + 6;
    }

    private int rightButton(GuiGraphicsExtractor g, String label, int rightX, int y, int mouseX, int mouseY, int tint, Runnable action) {
        int w = Fonts.width(tr(), label) + 12;
        int x = rightX - w;
        boolean hovered = Ui.inside(mouseX, mouseY, x, y, w, 18);
        Ui.roundRect(g, x, y, w, 18, 3, hovered ? theme.slotHover : theme.panelHeader);
        Ui.roundBorder(g, x, y, w, 18, 3, hovered ? theme.accent : theme.border);
        Fonts.drawFitCentered(g, tr(), label, x + w / 2, y + 5, w - 6, tint);
        hits.add(new Hit(x, y, w, 18, action, null));
        // Returns this button's left edge, so the caller subtracts a gap and places the next
        // button further left.
        return x;
    }

    /** A text-only header control, measured right-to-left. */
    private int headerLink(GuiGraphicsExtractor g, String label, int rightX, int mouseX, int mouseY, int tint, Runnable action) {
        int w = Fonts.width(tr(), label);
        int x = rightX - w;
        boolean hovered = Ui.inside(mouseX, mouseY, x, 11, w, 12);
        Fonts.draw(g, tr(), label, x, 11, hovered ? theme.accent : tint);
        hits.add(new Hit(x, 11, w, 12, action, null));
        return x;
    }

    static String keyName(String translation) {
        // Null or empty means no key was ever set. An unparseable name also falls back to "Bind
        // key", while the unknown key reads "Not bound".
        if (translation == null || translation.isEmpty()) return "Bind key";
        try {
            var key = InputConstants.getKey(translation);
            if (key.equals(InputConstants.UNKNOWN)) return "Not bound";
            return key.getDisplayName().getString();
        } catch (Throwable t) {
            return "Bind key";
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean dbl) {
        // While the menu is open, every click goes to it and is consumed, so nothing underneath
        // reacts.
        if (menu.isOpen()) {
            menu.mouseClicked(click.x(), click.y());
            return true;
        }
        // A scrollbar grab is checked before widgets and hit areas.
        if (scroll().mouseClicked(click.x(), click.y(), width)) return true;
        // Widgets such as the search box get the click before the drawn hit areas.
        if (super.mouseClicked(click, dbl)) return true;
        double mx = click.x(), my = click.y();
        boolean right = click.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT;
        // Hit areas are tested in the order they were added, and the first match wins. Header and
        // sub-bar controls are added before the list rows, so a row scrolled up under the sub-bar
        // cannot take their clicks. Iterating a copy lets the list be rebuilt while an action
        // runs. Outside the list band only the header and sub-bar controls take clicks, so a row
        // clipped there cannot.
        List<Hit> live = my < LIST_TOP || my > listBottom() ? hits.subList(0, firstListHit) : hits;
        for (Hit hit : new ArrayList<>(live)) {
            if (Ui.inside(mx, my, hit.x(), hit.y(), hit.w(), hit.h())) {
                // A right click on an area with no right action does not stop here; later
                // overlapping areas still get checked. Every button but the right one, including the
                // middle button, counts as a left click.
                if (right && hit.right() != null) { Sounds.click(); hit.right().run(); return true; }
                if (!right && hit.action() != null) { Sounds.click(); hit.action().run(); return true; }
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double addX, double addY) {
        // Only the active tab's scroll can be dragged.
        if (scroll().mouseDragged(click.y())) return true;
        return super.mouseDragged(click, addX, addY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Both scroll states release, so a drag ends even if the tab changed mid-drag.
        scrollP.mouseReleased();
        scrollK.mouseReleased();
        return super.mouseReleased(click);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the active tab scrolls, and the event is always reported handled.
        scroll().wheel(scrollY);
        return true;
    }

    @Override
    public void onClose() {
        // Closing always returns to the screen this one was opened from.
        Minecraft.getInstance().setScreenAndShow(parent);
    }
}
