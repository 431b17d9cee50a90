/*
 * Lays out a panel's visible slots as a grid or one-column list, draws them each frame and turns
 * clicks into firing actions, opening submenus, starting a middle-button hold or opening a context
 * menu. drawContent rebuilds the cell list through layout every frame, and mouseClicked rebuilds
 * it again before hit-testing, so drawing and clicks agree on positions under the current scroll.
 * State shared across frames includes the scroll offset, the show-unused flag, the floating box
 * bounds set by layout, the pending middle-hold slot and the one-shot consumed flag. Context-menu
 * edits change the panel's slot data in place and then call Lorvonor.INSTANCE.save().
 */
package com.lorvonor.ui;

import com.lorvonor.api.BindableAction;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.model.ButtonStyle;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.PanelStyle;
import com.lorvonor.model.SlotData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

/**
 * The in-game panel. Fires actions, hosts submenus, and supports middle-hold
 * desync and right-click options.
 */
public class PanelScreen extends LorvonorScreen {

    /**
     * Height of the full-layout header bar; in that layout any click above it is handled as a
     * header click and never reaches the cells.
     */
    private static final int HEADER_H = 34;
    private static final int MARGIN = 16;
    private static final int GAP = 8;
    /**
     * Grid rows use CELL_H and list rows use LIST_ROW_H; layout adds GAP below each row.
     */
    private static final int CELL_H = 48;
    private static final int LIST_ROW_H = 26;

    private final PanelData panel;
    /**
     * pollRelease skips any value <= 0, so both -1 and 0 turn release-to-close off.
     */
    private final int openKeyCode; // for release-to-close; -1 if unknown
    private final Scroll scroll = new Scroll();
    private final ContextMenu menu = new ContextMenu();

    /**
     * middleSlot is non-null only while a middle-button hold is pending; middleStart is its press
     * time in epoch milliseconds.
     */
    private SlotData middleSlot; private long middleStart;
    private boolean showHidden = false; // reveal unused slots
    /**
     * Set by the first fire on a hold-to-open panel and not cleared anywhere in this class, so
     * later fires on this instance are ignored.
     */
    private boolean consumed = false;   // hold-then-release: only the first click fires
    /**
     * The open key must be seen pressed at least once before a release closes the panel, so a key
     * already up when the screen opens does not close it at once.
     */
    private boolean keyWasDown = false;

    // Floating styles: the panel draws as a centered box over the still-visible game.
    private int boxX, boxY, boxW, boxH;

    // cells rebuilt each frame to account for scroll
    private record Cell(SlotData slot, int x, int y, int w, int h) {}
    /**
     * Filled by layout and read by both drawContent and mouseClicked; only non-null grid positions
     * get a cell.
     */
    private final List<Cell> cells = new ArrayList<>();

    public PanelScreen(PanelData panel, Screen parent) {
        // Without an open key, release-to-close stays off even for hold-to-open panels.
        this(panel, parent, -1);
    }

    public PanelScreen(PanelData panel, Screen parent, int openKeyCode) {
        // A null panel name falls back to the title "Panel".
        super(panel.name == null ? "Panel" : panel.name, parent);
        this.panel = panel;
        this.openKeyCode = openKeyCode;
        // Plays on construction, so opening a submenu also plays the open cue.
        Sounds.open();
    }

    /**
     * Minimal panels get scrim when dimming and no fill otherwise; full panels get bg when dimming
     * and scrim otherwise.
     */
    @Override
    protected int backgroundColor() {
        // Floating panels only dim when asked; otherwise no fill.
        if (panel.minimal) return panel.dimBackground ? theme.scrim : 0;
        return panel.dimBackground ? theme.bg : theme.scrim;
    }

    // --- visible slots ---

    private List<SlotData> slotsToShow() {
        // Keeps panel order; empty placeholders are always dropped, hidden slots only while
        // showHidden is off.
        List<SlotData> out = new ArrayList<>();
        for (SlotData s : panel.slots) {
            if (s.isEmpty()) continue;                       // placeholders not shown in-game
            if (s.hidden && !showHidden) continue;
            out.add(s);
        }
        return out;
    }

    /**
     * Counts hidden non-empty slots regardless of showHidden, so the toggle stays visible while
     * hidden slots are revealed.
     */
    private int hiddenCount() {
        int n = 0;
        for (SlotData s : panel.slots) if (s.hidden && !s.isEmpty()) n++;
        return n;
    }

    /**
     * Minimal content starts 24 px into the box, below the title; full content starts at 60, below
     * the header and the toggle, and ends 22 px above the bottom for the hint line.
     */
    private int contentTop() { return panel.minimal ? boxY + 24 : 60; }
    private int contentBottom() { return panel.minimal ? boxY + boxH - 8 : height - 22; }

    private void layout() {
        cells.clear();
        List<SlotData> slots = slotsToShow();
        boolean list = panel.style == PanelStyle.LIST;
        int cols = list ? 1 : Math.max(1, panel.columns);
        int rowH = list ? LIST_ROW_H : CELL_H;

        // With no slots, maxPos stays -1, needed is 0 and rows is clamped to 1.
        int maxPos = -1;
        for (SlotData s : slots) maxPos = Math.max(maxPos, s.pos);
        // Sized by the highest position too, so two slots with one at pos 9 still need 10 places;
        // with 4 columns that is (10+3)/4 = 3 rows.
        int needed = Math.max(slots.size(), maxPos + 1);
        int rows = Math.max(1, (needed + cols - 1) / cols);

        if (panel.minimal) {
            // Floating card sized to the panel's grid, centered on screen.
            int cellW = list ? 190 : 92;
            // Example: 4 grid columns give 4*92 + 3*8 + 20 = 412, capped at the screen width minus
            // 40.
            boxW = Math.min(width - 40, cols * cellW + (cols - 1) * GAP + 20);
            // Example: 3 grid rows want 24 + 3*(48+8) + 10 = 202; the result is at least 70 and at
            // most the screen height minus 60.
            int wanted = 24 + rows * (rowH + GAP) + 10;
            boxH = Math.min(height - 60, Math.max(70, wanted));
            boxX = width / 2 - boxW / 2;
            boxY = height / 2 - boxH / 2;
        } else {
            // Full layout treats the whole screen as the box so shared math like contentTop still
            // works.
            boxX = 0; boxY = 0; boxW = width; boxH = height;
        }

        int areaX = panel.minimal ? boxX + 10 : MARGIN;
        int areaW = panel.minimal ? boxW - 20 : width - MARGIN * 2 - 12; // leave room for scrollbar
        // Example: areaW 412 and 4 columns give (412 - 24)/4 = 97 px per cell.
        int cellW = (areaW - GAP * (cols - 1)) / Math.max(1, cols);

        // Place into a fixed grid so gaps in slot positions stay blank.
        SlotData[] grid = SlotLayout.arrange(slots, rows * cols);
        // Walks the grid row by row starting at the scrolled content top; null entries still
        // advance x or y, leaving a blank gap.
        int x = areaX, y = contentTop() - scroll.offset, col = 0;
        for (SlotData s : grid) {
            if (s != null) cells.add(new Cell(s, x, y, cellW, rowH));
            if (++col >= cols) { col = 0; x = areaX; y += rowH + GAP; } else x += cellW + GAP;
        }
        // Total content height counts a GAP after every row, including the last; Scroll uses it
        // against the visible height.
        int total = rows * (rowH + GAP);
        scroll.viewport(contentTop(), contentBottom() - contentTop(), total);
    }

    // --- rendering ---

    @Override
    protected void drawContent(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Must run before drawing so the box bounds, cells and scroll viewport match this frame's
        // size and offset.
        layout();

        // Header: a floating card when minimal, otherwise a full-width bar with
        // icon and title left, back + edit right.
        if (panel.minimal) {
            Ui.roundRect(ctx, boxX, boxY, boxW, boxH, 5, theme.panel);
            Ui.roundBorder(ctx, boxX, boxY, boxW, boxH, 5, theme.accent);
            ctx.fill(boxX + 5, boxY, boxX + boxW - 5, boxY + 2, theme.accent);
            // Title width leaves 90 px on the right for the show-unused toggle.
            Fonts.drawFit(ctx, tr(), panel.name, boxX + 8, boxY + 8, boxW - 90, theme.text);
        } else {
            ctx.fill(0, 0, width, HEADER_H, theme.panelHeader);
            ctx.fill(0, HEADER_H, width, HEADER_H + 2, theme.accent);
            Ui.autoIcon(ctx, tr(), MARGIN, 6, 20, panelIconMod(), null, panel.name, theme);
            drawBrand(ctx, panel.name == null ? "PANEL" : panel.name, MARGIN + 28, 11, theme.text);
            drawHeaderLinks(ctx, mouseX, mouseY);
        }

        // "Show unused" toggle when there are hidden slots
        int hid = hiddenCount();
        if (hid > 0) {
            String label = showHidden ? "Hide unused (" + hid + ")" : "Show unused (" + hid + ")";
            int w = Fonts.width(tr(), label) + 12;
            // This geometry is repeated in mouseClicked; the two must stay in step or clicks miss
            // the drawn toggle.
            int hx = (panel.minimal ? boxX + boxW - 8 : width - MARGIN - 12) - w, hy = panel.minimal ? boxY + 6 : 40;
            boolean hov = Ui.inside(mouseX, mouseY, hx, hy, w, 15);
            Ui.roundRect(ctx, hx, hy, w, 15, 3, hov ? theme.slotHover : theme.slot);
            Ui.roundBorder(ctx, hx, hy, w, 15, 3, showHidden ? theme.accent : theme.border);
            Fonts.drawFitCentered(ctx, tr(), label, hx + w / 2, hy + 4, w - 6, showHidden ? theme.accent : theme.textDim);
        }

        // content area
        ctx.enableScissor(panel.minimal ? boxX : 0, contentTop() - 2, panel.minimal ? boxX + boxW : width, contentBottom());
        if (cells.isEmpty()) {
            Ui.centerText(ctx, tr(), "Empty - right-click to add an action.", panel.minimal ? boxX + boxW / 2 : width / 2, contentTop() + 14, theme.textDim);
        }
        for (Cell c : cells) {
            // Skips cells wholly outside the clipped area.
            if (c.y() + c.h() < contentTop() - 2 || c.y() > contentBottom()) continue; // culled
            BindableAction action = Lorvonor.INSTANCE.resolve(c.slot());
            // Hover also needs the pointer inside the content area, so a cell scrolled under the
            // header does not highlight.
            boolean hovered = Ui.inside(mouseX, mouseY, c.x(), c.y(), c.w(), c.h()) && mouseY < contentBottom() && mouseY >= contentTop() - 2;
            // A non-submenu slot whose action does not resolve is drawn as a dim placeholder with
            // no toggle state.
            if (action == null && !c.slot().isSubmenu()) {
                Ui.roundRect(ctx, c.x(), c.y(), c.w(), c.h(), 4, theme.slot);
                Ui.roundBorder(ctx, c.x(), c.y(), c.w(), c.h(), 4, theme.border);
                Fonts.drawFitCentered(ctx, tr(), c.slot().displayLabel() + " (missing)", c.x() + c.w() / 2, c.y() + (c.h() - tr().lineHeight) / 2 + 1, c.w() - 8, theme.textDim);
                continue;
            }
            // Null for submenus, which have no action; Ui.slot then gets no toggle state.
            Boolean toggle = action == null ? null : Lorvonor.INSTANCE.displayState(c.slot(), action);
            boolean freed = action != null && action.isKeyFree();
            String label = c.slot().isSubmenu() ? "> " + c.slot().displayLabel() : c.slot().displayLabel();
            String modId = action == null ? null : action.modId();
            // List panels force text-only buttons whatever the slot's own style.
            ButtonStyle style = (panel.style == PanelStyle.LIST) ? ButtonStyle.TEXT : c.slot().buttonStyle;
            Ui.slot(ctx, tr(), c.x(), c.y(), c.w(), c.h(), label, modId, c.slot().symbol, c.slot().displayLabel(), hovered, toggle, style, theme, freed);
            // Hidden slots only reach here while showHidden is on; they get a dark overlay and an
            // "unused" tag.
            if (c.slot().hidden) ctx.fill(c.x() + 1, c.y() + 1, c.x() + c.w() - 1, c.y() + c.h() - 1, 0x88000000);
            if (c.slot().hidden) Fonts.drawFitCentered(ctx, tr(), "unused", c.x() + c.w() / 2, c.y() + c.h() / 2 - 4, c.w() - 8, theme.textDim);
        }
        ctx.disableScissor();

        // The scrollbar sits 9 px right of the floating box, or at the screen edge in full layout.
        scroll.render(ctx, panel.minimal ? boxX + boxW + 9 : width, theme);

        if (!panel.minimal) {
            Ui.centerText(ctx, tr(),
                    panel.holdToOpen
                            ? "Click to fire (closes on release)   -   Middle-hold: fix toggle   -   Right-click: options"
                            : "Left-click: fire   -   Middle-hold: fix toggle   -   Right-click: options",
                    width / 2, height - 13, theme.textDim);
        }

        // Both read GLFW state directly each frame, because a held button or key produces no
        // further events.
        tickMiddleHold();
        pollRelease();
        menu.render(ctx, mouseX, mouseY, theme, tr());
    }

    // Right side of the header: "< Back" then "Edit".
    private void drawHeaderLinks(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        // These positions are recomputed the same way in mouseClicked for hit-testing.
        String back = "< Back", edit = "Edit";
        int editX = width - MARGIN - Fonts.width(tr(), edit);
        int backX = editX - 16 - Fonts.width(tr(), back);
        Fonts.draw(ctx, tr(), back, backX, 11, theme.textDim);
        Fonts.draw(ctx, tr(), edit, editX, 11, theme.accent);
    }

    private void pollRelease() {
        // Only hold-to-open panels opened with a known key close on release.
        if (!panel.holdToOpen || openKeyCode <= 0) return;
        long handle = Minecraft.getInstance().getWindow().handle();
        boolean down = GLFW.glfwGetKey(handle, openKeyCode) == GLFW.GLFW_PRESS;
        if (down) keyWasDown = true;
        else if (keyWasDown) onClose(); // released after being held open
    }

    // Header icon mod: the explicitly chosen one, else the first resolved action's mod.
    private String panelIconMod() {
        // An explicit icon mod wins; otherwise the first resolvable action with a mod id supplies
        // it, else null.
        if (panel.iconModId != null) return panel.iconModId;
        for (SlotData s : panel.slots) {
            if (s.isEmpty()) continue;
            BindableAction a = Lorvonor.INSTANCE.resolve(s);
            if (a != null && a.modId() != null) return a.modId();
        }
        return null;
    }

    private void tickMiddleHold() {
        // Letting go of the middle button before 1000 ms cancels; holding 1000 ms flips the slot's
        // desync state once and clears the hold.
        if (middleSlot == null) return;
        long handle = Minecraft.getInstance().getWindow().handle();
        if (GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_MIDDLE) != GLFW.GLFW_PRESS) {
            middleSlot = null;
            return;
        }
        if (System.currentTimeMillis() - middleStart >= 1000) {
            Lorvonor.INSTANCE.desyncFlip(middleSlot);
            middleSlot = null;
        }
    }

    private void fire(SlotData slot) {
        BindableAction a = Lorvonor.INSTANCE.resolve(slot);
        // State is captured before firing so playFireSound can tell whether the fire flipped a
        // toggle.
        Boolean before = (a == null) ? null : Lorvonor.INSTANCE.displayState(slot, a);

        if (panel.holdToOpen) {
            // Hold-then-release: only the first click fires, then the panel closes.
            // Held / repeated clicks are swallowed so nothing double-fires before release.
            if (consumed) return;
            // Set before firing, so a click arriving while the action runs is already swallowed.
            consumed = true;
            Lorvonor.INSTANCE.fire(slot);
            playFireSound(slot, before);
            // An action that opened a screen of its own (a mod's config) keeps it open.
            if (Minecraft.getInstance().gui.screen() == this) onClose();
        } else {
            Lorvonor.INSTANCE.fire(slot);
            playFireSound(slot, before);
        }
    }

    // If the fire flipped a known toggle, play the matching on/off cue so the user
    // can hear the state change; otherwise (momentary / unknown) play the generic click.
    private void playFireSound(SlotData slot, Boolean before) {
        // Resolves again after the fire; a toggle sound plays only when both states are known and
        // differ.
        BindableAction a = Lorvonor.INSTANCE.resolve(slot);
        Boolean after = (a == null) ? null : Lorvonor.INSTANCE.displayState(slot, a);
        if (after != null && before != null && !after.equals(before)) Sounds.toggle(after);
        else Sounds.fire();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // An open context menu takes every click; the order after it is scrollbar, base screen,
        // unused toggle, header, cells, then empty-space right-click.
        if (menu.isOpen()) { menu.mouseClicked(click.x(), click.y()); return true; }
        if (scroll.mouseClicked(click.x(), click.y(), panel.minimal ? boxX + boxW + 9 : width)) return true;
        if (super.mouseClicked(click, doubled)) return true;
        double mx = click.x(), my = click.y();
        int button = click.button();

        // "Show unused" toggle
        int hid = hiddenCount();
        if (hid > 0) {
            String label = showHidden ? "Hide unused (" + hid + ")" : "Show unused (" + hid + ")";
            int w = Fonts.width(tr(), label) + 12;
            int hx = (panel.minimal ? boxX + boxW - 8 : width - MARGIN - 12) - w, hy = panel.minimal ? boxY + 6 : 40;
            if (Ui.inside(mx, my, hx, hy, w, 15)) { Sounds.click(); showHidden = !showHidden; return true; }
        }

        // Header links (full layout only): < Back and Edit.
        if (!panel.minimal && my < HEADER_H) {
            String back = "< Back", edit = "Edit";
            int editX = width - MARGIN - Fonts.width(tr(), edit);
            int backX = editX - 16 - Fonts.width(tr(), back);
            // Hit zones span only each link's text width at any height within the header.
            if (mx >= backX && mx < backX + Fonts.width(tr(), back)) { onClose(); return true; }
            if (mx >= editX && mx < editX + Fonts.width(tr(), edit)) {
                Minecraft.getInstance().setScreenAndShow(ManagerScreen.editorFor(panel, this));
                return true;
            }
            // Any other header click is swallowed so it cannot fall through to cells scrolled
            // beneath.
            return true;
        }

        // Rebuilt so hit-testing uses the current scroll offset rather than the last frame's.
        layout();
        for (Cell c : cells) {
            if (!Ui.inside(mx, my, c.x(), c.y(), c.w(), c.h())) continue;
            // A click on a part of a cell clipped outside the content area is swallowed without
            // acting.
            if (my < contentTop() - 2 || my > contentBottom()) return true;
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                if (c.slot().isSubmenu()) {
                    PanelData sub = Lorvonor.INSTANCE.profile().panel(c.slot().subPanelId);
                    // A submenu id that does not resolve to a panel does nothing.
                    if (sub != null) Minecraft.getInstance().setScreenAndShow(new PanelScreen(sub, this));
                } else fire(c.slot());
            } else if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) {
                // Only records the press; tickMiddleHold completes or cancels it on later frames.
                middleSlot = c.slot(); middleStart = System.currentTimeMillis();
            } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
                openSlotMenu(c.slot(), (int) mx, (int) my);
            }
            return true;
        }

        // right-click empty space
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) { openEmptyMenu((int) mx, (int) my); return true; }
        return false;
    }

    /**
     * Submenu slots get open, edit and unlink items; action slots get state, look, key and removal
     * items.
     */
    private void openSlotMenu(SlotData s, int mx, int my) {
        List<ContextMenu.Item> items = new ArrayList<>();
        if (s.isSubmenu()) {
            PanelData sub = Lorvonor.INSTANCE.profile().panel(s.subPanelId);
            items.add(new ContextMenu.Item("Open submenu",
                    () -> { if (sub != null) Minecraft.getInstance().setScreenAndShow(new PanelScreen(sub, this)); }, false));
            items.add(new ContextMenu.Item("Edit submenu",
                    () -> { if (sub != null) Minecraft.getInstance().setScreenAndShow(ManagerScreen.editorFor(sub, this)); }, false));
            // Unlink removes the slot without restoring any key, unlike Remove below.
            items.add(new ContextMenu.Item("Unlink", () -> { panel.slots.remove(s); Lorvonor.INSTANCE.save(); }, true));
        } else {
            items.add(new ContextMenu.Item("Fix toggle state", () -> {
                Lorvonor.INSTANCE.desyncFlip(s);
                BindableAction a = Lorvonor.INSTANCE.resolve(s);
                Boolean st = (a == null) ? null : Lorvonor.INSTANCE.displayState(s, a);
                Sounds.toggle(st != null && st);
            }, false));
            items.add(new ContextMenu.Item("Pick icon...", () ->
                    Minecraft.getInstance().setScreenAndShow(new SymbolPickerScreen(this, g -> {
                        s.symbol = g;
                        // Picking a symbol upgrades text-only buttons to icon plus text so it
                        // shows; clearing it leaves the style as is.
                        if (g != null && s.buttonStyle == ButtonStyle.TEXT) s.buttonStyle = ButtonStyle.ICON_TEXT;
                        Lorvonor.INSTANCE.save();
                    })), false));
            items.add(new ContextMenu.Item("Style: " + s.buttonStyle,
                    () -> { s.buttonStyle = switch (s.buttonStyle) { case TEXT -> ButtonStyle.ICON; case ICON -> ButtonStyle.ICON_TEXT; case ICON_TEXT -> ButtonStyle.TEXT; }; Lorvonor.INSTANCE.save(); }, false));
            items.add(new ContextMenu.Item("Toggle: " + (s.treatAsToggle == null ? "Auto" : (s.treatAsToggle ? "On" : "Off")),
                    () -> { s.treatAsToggle = (s.treatAsToggle == null) ? Boolean.TRUE : (s.treatAsToggle ? Boolean.FALSE : null); Lorvonor.INSTANCE.save(); }, false));
            items.add(new ContextMenu.Item("Key: " + (s.keepDirectKey ? "Keep both" : "Replaced"), () -> {
                s.keepDirectKey = !s.keepDirectKey;
                // Turning keep-both on restores the action's original key; turning it off frees
                // the key again.
                if (s.keepDirectKey) Lorvonor.INSTANCE.restoreKey(s);
                else Lorvonor.INSTANCE.applyKeyFreeing(s);
                Lorvonor.INSTANCE.save();
            }, false));
            items.add(new ContextMenu.Item(s.hidden ? "Show this" : "Hide this",
                    () -> { s.hidden = !s.hidden; Lorvonor.INSTANCE.save(); }, false));
            items.add(new ContextMenu.Item("Open editor",
                    () -> Minecraft.getInstance().setScreenAndShow(ManagerScreen.editorFor(panel, this)), false));
            items.add(new ContextMenu.Item("Remove", () -> Minecraft.getInstance().setScreenAndShow(
                    new ConfirmScreen(this, "Remove \"" + s.displayLabel() + "\"?", "Its original key will be restored.", "Remove", () -> {
                        Lorvonor.INSTANCE.restoreKey(s);
                        panel.slots.remove(s);
                        Lorvonor.INSTANCE.save();
                    })), true));
        }
        menu.open(mx, my, items, tr());
    }

    private void openEmptyMenu(int mx, int my) {
        List<ContextMenu.Item> items = new ArrayList<>();
        items.add(new ContextMenu.Item("Add action...", () ->
                Minecraft.getInstance().setScreenAndShow(new SearchScreen(this, action -> {
                    SlotData slot = SlotData.action(action.providerId(), action.id(), action.label());
                    // Actions that report real state start with treatAsToggle forced on.
                    if (action.supportsRealState()) slot.treatAsToggle = Boolean.TRUE;
                    panel.slots.add(slot);
                    // Key freeing runs after the slot is in the panel and before saving.
                    Lorvonor.INSTANCE.applyKeyFreeing(slot);
                    Lorvonor.INSTANCE.save();
                })), false));
        items.add(new ContextMenu.Item("Add submenu...", () ->
                Minecraft.getInstance().setScreenAndShow(new PanelPickerScreen(this, panel, sub -> {
                    panel.slots.add(SlotData.submenu(sub.id, sub.name));
                    Lorvonor.INSTANCE.save();
                })), false));
        // Offered only when hidden slots exist, mirroring the header toggle.
        if (hiddenCount() > 0) items.add(new ContextMenu.Item(showHidden ? "Hide unused" : "Show unused", () -> showHidden = !showHidden, false));
        items.add(new ContextMenu.Item("Open editor",
                () -> Minecraft.getInstance().setScreenAndShow(ManagerScreen.editorFor(panel, this)), false));
        menu.open(mx, my, items, tr());
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double ox, double oy) {
        // An active scrollbar drag takes precedence over the base screen.
        if (scroll.mouseDragged(click.y())) return true;
        return super.mouseDragged(click, ox, oy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Always ends any scrollbar drag, then forwards the release.
        scroll.mouseReleased();
        return super.mouseReleased(click);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double h, double v) {
        // Only the vertical amount scrolls, and the event is always reported as handled.
        scroll.wheel(v);
        return true;
    }
}
