/*
 * Edits one radial panel as a ring of eight wedges around a centre hub, with header buttons for
 * the open key, hold or press mode, a hold-to-preview button and Done. Each frame drawContent
 * rebuilds the wedge grid from the panel's visible slots and records every header button as a Hit,
 * so clicks are matched against the buttons of the last drawn frame. mouseClicked sends clicks to
 * an open context menu first, then to the preview button, the recorded hits and finally the
 * wedges. A left press on a filled wedge arms a drag that mouseDragged starts past a small
 * threshold and mouseReleased turns into a swap through SlotLayout.place. Edits change the panel
 * or its slots in place, and most of them call Lorvonor.INSTANCE.save() right away.
 */
package com.lorvonor.ui;

import com.lorvonor.api.BindableAction;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.core.Conflicts;
import com.lorvonor.model.ButtonStyle;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.SlotData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class RadialEditorScreen extends LorvonorScreen {

    private static final int SLOTS = 8;
    /**
     * Distance in pixels from the hub centre to each wedge's centre; the wedge boxes are BOX_W by
     * BOX_H, centred on that point.
     */
    private static final int RADIUS = 104;
    private static final int BOX_W = 92;
    private static final int BOX_H = 34;
    private static final int MARGIN = 14;

    private final PanelData panel;
    private final ContextMenu menu = new ContextMenu();

    /**
     * A clickable rectangle recorded while drawing, paired with the action a click inside it runs.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {}
    private final List<Hit> hits = new ArrayList<>();

    /**
     * -1 means no press on a filled wedge is armed; dragging turns true only once the pointer has
     * moved far enough, so a plain click never swaps.
     */
    private int dragFrom = -1;
    private boolean dragging;
    private double dragX;
    private double dragY;

    /**
     * Set by pressing the preview button and cleared by any mouse release or by tickPreview once
     * the left button is up.
     */
    private boolean previewing;
    /**
     * Bounds of the preview button, written during drawing and read by mouseClicked, which tests
     * them itself because the button is never added to hits.
     */
    private int pvX;
    private int pvY;
    private int pvW;

    private EditBox labelField;
    /**
     * The slot whose customLabel the label field edits; null hides the rename bar and shows the
     * usage count instead.
     */
    private SlotData renaming;

    @Override
    protected void init() {
        super.init();
        // The field starts off screen at y -200 and read-only; Rename moves it to height - 26 and
        // makes it editable, and the bar's Done moves it back.
        labelField = new EditBox(tr(), 58, -200, 150, 16, Component.literal("Custom label"));
        labelField.setMaxLength(40);
        labelField.setEditable(false);
        // Every change is written straight into the slot being renamed and saved, so each
        // keystroke is stored.
        labelField.setResponder(text -> {
            if (renaming != null) { renaming.customLabel = text; Lorvonor.INSTANCE.save(); }
        });
        addRenderableWidget(labelField);
    }

    public RadialEditorScreen(PanelData panel, Screen parent) { super("Radial setup", parent); this.panel = panel; }

    /** Visible slots arranged into the 8 wedges. */
    private SlotData[] grid = new SlotData[SLOTS];

    /**
     * Returns null both for an index outside the grid and for an empty wedge, so callers treat
     * them alike.
     */
    private SlotData slotAt(int i) { return i >= 0 && i < grid.length ? grid[i] : null; }

    /**
     * Called at the start of drawing, clicking and swapping, so the grid follows changes that
     * menus or other screens made to the panel's slots.
     */
    private void rebuildGrid() { grid = SlotLayout.arrange(panel.visibleSlots(), SLOTS); }

    /**
     * Angle starts at -π/2, straight up, and steps 45° per index; since screen y grows downward
     * the ring runs clockwise. For i = 2 the angle is 0, so the centre is width/2 + 104 and the
     * left edge is 46 less.
     */
    private int wedgeX(int i, int w) {
        double angle = -Math.PI / 2 + i * (Math.PI * 2 / SLOTS);
        return (int) (width / 2 + Math.cos(angle) * RADIUS) - w / 2;
    }

    /**
     * Centres the ring at height/2 + 10, the same point as the hub. For i = 0, sin gives -1, so
     * the centre sits 104 px above the hub and the top edge 17 px higher still.
     */
    private int wedgeY(int i, int h) {
        double angle = -Math.PI / 2 + i * (Math.PI * 2 / SLOTS);
        return (int) (height / 2 + 10 + Math.sin(angle) * RADIUS) - h / 2;
    }

    @Override
    protected void drawContent(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Hits are rebuilt every frame; buttons drawn this frame are the only ones a click can
        // reach.
        hits.clear();
        rebuildGrid();

        ctx.fill(0, 0, width, 30, theme.panelHeader);
        ctx.fill(0, 30, width, 32, theme.accent);
        drawBrand(ctx, "RADIAL SETUP", MARGIN, 10, theme.accent);

        // Top row: open key, mode, preview, done
        int bx = MARGIN + Fonts.width(tr(), "RADIAL SETUP") + 30;
        // A clash prefixes the key label with "!" and switches it to the amber colour.
        boolean clash = Conflicts.any(panel.openKey, panel, null);
        // hbtn returns the x after the button and its gap, so the header buttons chain left to
        // right; the key callback stores the captured key and saves.
        bx = hbtn(ctx, (clash ? "! " : "") + "Key: " + ManagerScreen.keyName(panel.openKey), bx, 5, mouseX, mouseY, clash ? 0xFFE0A23A : theme.accent,
                () -> Minecraft.getInstance().setScreenAndShow(new KeyCaptureScreen(this, "Key to hold for the radial", key -> { panel.openKey = key; Lorvonor.INSTANCE.save(); }).forPanel(panel)));
        bx = hbtn(ctx, panel.holdToOpen ? "Hold to open" : "Press to open", bx, 5, mouseX, mouseY,
                panel.holdToOpen ? theme.accent : theme.textDim, () -> { panel.holdToOpen = !panel.holdToOpen; Lorvonor.INSTANCE.save(); });
        String done = "Done";
        int doneW = Fonts.width(tr(), done) + 14;
        hbtnAt(ctx, done, width - MARGIN - doneW, 5, doneW, mouseX, mouseY, theme.accent, this::onClose);
        pvW = Fonts.width(tr(), "Hold to preview") + 16;
        // Done is right-aligned at the margin and the preview button sits 6 px to its left.
        pvX = width - MARGIN - doneW - 6 - pvW; pvY = 5;
        boolean ph = Ui.inside(mouseX, mouseY, pvX, pvY, pvW, 19);
        // Drawn by hand rather than with hbtnAt because it acts on press and hold, not as a click
        // action.
        Ui.roundRect(ctx, pvX, pvY, pvW, 19, 3, previewing ? theme.accent : ph ? theme.slotHover : theme.slot);
        Ui.roundBorder(ctx, pvX, pvY, pvW, 19, 3, ph ? theme.accent : theme.border);
        Fonts.drawFitCentered(ctx, tr(), "Hold to preview", pvX + pvW / 2, pvY + 5, pvW - 6, previewing ? theme.badgeText : theme.text);

        Fonts.drawFitCentered(ctx, tr(), "Click a wedge to fill it - drag wedges to swap - right-click for options",
                width / 2, 40, width - 40, theme.textDim);

        // Center hub
        int cx = width / 2;
        int cy = height / 2 + 10;
        Ui.roundRect(ctx, cx - 54, cy - 20, 108, 40, 6, theme.panel);
        Ui.roundBorder(ctx, cx - 54, cy - 20, 108, 40, 6, theme.accent);
        Fonts.drawFitCentered(ctx, tr(), panel.name, cx, cy - 9, 100, theme.text);
        Fonts.drawFitCentered(ctx, tr(), "hold " + ManagerScreen.keyName(panel.openKey), cx, cy + 3, 100, theme.textDim);

        // The 8 wedges
        for (int i = 0; i < SLOTS; i++) {
            // The wedge being dragged is left out of the ring and drawn under the cursor further
            // down.
            if (dragging && i == dragFrom) continue;
            SlotData s = slotAt(i);
            int x = wedgeX(i, BOX_W);
            int y = wedgeY(i, BOX_H);
            boolean hov = Ui.inside(mouseX, mouseY, x, y, BOX_W, BOX_H);
            if (s == null) {
                Ui.roundRect(ctx, x, y, BOX_W, BOX_H, 6, hov ? theme.slotHover : theme.panelHeader);
                Ui.roundBorder(ctx, x, y, BOX_W, BOX_H, 6, hov ? theme.accent : theme.border);
                Fonts.drawFitCentered(ctx, tr(), "+ empty", x + BOX_W / 2, y + (BOX_H - tr().lineHeight) / 2, BOX_W - 8, hov ? theme.accent : theme.textDim);
            } else {
                BindableAction action = Lorvonor.INSTANCE.resolve(s);
                // tg stays null when the slot's action does not resolve, and isOn is true only for
                // a TRUE state; the fill prefers hover, then on, then the plain slot colour.
                Boolean tg = action == null ? null : Lorvonor.INSTANCE.displayState(s, action);
                boolean isOn = tg != null && tg;
                Ui.roundRect(ctx, x, y, BOX_W, BOX_H, 6, hov ? theme.slotHover : isOn ? theme.toggleOnBg : theme.slot);
                Ui.roundBorder(ctx, x, y, BOX_W, BOX_H, 6, hov ? theme.accent : isOn ? theme.toggleOn : theme.border);
                int iconSize = 22;
                // The mod id is passed only when the action resolves; otherwise the icon falls
                // back on the slot's symbol and label.
                Ui.autoIcon(ctx, tr(), x + 6, y + 6, iconSize, action == null ? null : action.modId(), s.symbol, s.displayLabel(), theme);
                Fonts.drawFit(ctx, tr(), s.displayLabel(), x + iconSize + 10, y + (BOX_H - tr().lineHeight) / 2, BOX_W - iconSize - 16, theme.text);
            }
        }

        // The dragged wedge follows the cursor
        if (dragging && dragFrom >= 0) {
            SlotData s = slotAt(dragFrom);
            if (s != null) {
                // The ghost is centred on the last drag point, which mouseDragged updates once the
                // drag has started.
                int x = (int) dragX - BOX_W / 2;
                int y = (int) dragY - BOX_H / 2;
                Ui.roundRect(ctx, x, y, BOX_W, BOX_H, 6, theme.slotHover);
                Ui.roundBorder(ctx, x, y, BOX_W, BOX_H, 6, theme.accent);
                Fonts.drawFitCentered(ctx, tr(), s.displayLabel(), x + BOX_W / 2, y + 12, BOX_W - 8, theme.text);
            }
        }

        int used = panel.visibleSlots().size();
        // While renaming, the bottom bar holds the label field and its Done button at x 214, which
        // ends the rename and hides the field.
        if (renaming != null) {
            ctx.fill(0, height - 32, width, height, theme.panelHeader);
            Fonts.draw(ctx, tr(), "Label", MARGIN, height - 22, theme.textDim);
            int okW = Fonts.width(tr(), "Done") + 14;
            hbtnAt(ctx, "Done", 214, height - 26, okW, mouseX, mouseY, theme.accent, () -> {
                renaming = null; labelField.setEditable(false); labelField.setY(-200);
            });
        } else {
            Fonts.drawFitCentered(ctx, tr(), used + " / " + SLOTS + " wedges used", width / 2, height - 16, 200, theme.textDim);
        }

        // Polling here ends the preview within a frame of the button going up, even when no
        // release event reaches this screen.
        tickPreview();
        if (previewing) drawPreview(ctx);
        menu.render(ctx, mouseX, mouseY, theme, tr());
    }

    /** Preview holds for as long as the mouse button is physically down. */
    private void tickPreview() {
        // Reads the real left-button state from GLFW instead of relying on events.
        if (!previewing) return;
        long window = Minecraft.getInstance().getWindow().handle();
        if (GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) != GLFW.GLFW_PRESS) {
            previewing = false;
        }
    }

    /** Read-only: draw what the radial will look like, nothing is clickable. */
    private void drawPreview(GuiGraphicsExtractor ctx) {
        // The scrim covers the editor, and the wedges are redrawn in plain colours with no hover,
        // toggle state or hit areas.
        ctx.fill(0, 0, width, height, theme.scrim);
        Fonts.drawFitCentered(ctx, tr(), "This is what you'll see in game", width / 2, 60, 300, theme.text);
        int cx = width / 2;
        int cy = height / 2 + 10;
        Ui.roundRect(ctx, cx - 54, cy - 20, 108, 40, 6, theme.panel);
        Ui.roundBorder(ctx, cx - 54, cy - 20, 108, 40, 6, theme.accent);
        Fonts.drawFitCentered(ctx, tr(), panel.name, cx, cy - 4, 100, theme.text);
        // The preview puts each slot on its wedge, as the editor does, so empty wedges stay empty
        // and any beyond eight are not shown.
        for (int i = 0; i < SLOTS; i++) {
            SlotData s = slotAt(i);
            if (s == null) continue;
            int x = wedgeX(i, BOX_W);
            int y = wedgeY(i, BOX_H);
            BindableAction action = Lorvonor.INSTANCE.resolve(s);
            Ui.roundRect(ctx, x, y, BOX_W, BOX_H, 6, theme.slot);
            Ui.roundBorder(ctx, x, y, BOX_W, BOX_H, 6, theme.border);
            int iconSize = 22;
            Ui.autoIcon(ctx, tr(), x + 6, y + 6, iconSize, action == null ? null : action.modId(), s.symbol, s.displayLabel(), theme);
            Fonts.drawFit(ctx, tr(), s.displayLabel(), x + iconSize + 10, y + (BOX_H - tr().lineHeight) / 2, BOX_W - iconSize - 16, theme.text);
        }
    }

    private int hbtn(GuiGraphicsExtractor ctx, String label, int x, int y, int mx, int my, int color, Runnable onClick) {
        // Width is the text width plus 12 and the return value adds a 5 px gap, so the next button
        // starts right after this one.
        int w = Fonts.width(tr(), label) + 12;
        hbtnAt(ctx, label, x, y, w, mx, my, color, onClick);
        return x + w + 5;
    }

    /**
     * Buttons are always 19 px tall, and each one drawn adds its Hit for the next click.
     */
    private void hbtnAt(GuiGraphicsExtractor ctx, String label, int x, int y, int w, int mx, int my, int color, Runnable onClick) {
        boolean hov = Ui.inside(mx, my, x, y, w, 19);
        Ui.roundRect(ctx, x, y, w, 19, 3, hov ? theme.slotHover : theme.slot);
        Ui.roundBorder(ctx, x, y, w, 19, 3, hov ? theme.accent : theme.border);
        Fonts.drawFitCentered(ctx, tr(), label, x + w / 2, y + 5, w - 6, color);
        hits.add(new Hit(x, y, w, 19, onClick));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // While the menu is open, every click goes to it and is consumed here, so nothing behind
        // it reacts.
        if (menu.isOpen()) { menu.mouseClicked(click.x(), click.y()); return true; }
        // Refreshes the grid so slotAt matches the slots as they are now, not as they were at the
        // last draw.
        rebuildGrid();
        double mx = click.x();
        double my = click.y();

        // The preview button is checked before the hits; the release that follows ends the
        // preview.
        if (Ui.inside(mx, my, pvX, pvY, pvW, 19)) { previewing = true; Sounds.open(); return true; }

        // Walks a copy so an action that changes hits cannot disturb the loop; the first matching
        // button wins.
        for (Hit h : new ArrayList<>(hits)) {
            if (Ui.inside(mx, my, h.x(), h.y(), h.w(), h.h())) { Sounds.click(); h.action().run(); return true; }
        }

        for (int i = 0; i < SLOTS; i++) {
            int x = wedgeX(i, BOX_W);
            int y = wedgeY(i, BOX_H);
            if (!Ui.inside(mx, my, x, y, BOX_W, BOX_H)) continue;
            SlotData s = slotAt(i);
            Sounds.click();
            // A right-click on an empty wedge does nothing more than play the click sound and
            // consume the event.
            if (click.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
                if (s != null) openSlotMenu(s, (int) mx, (int) my);
            } else if (s == null) {
                addTo(i, (int) mx, (int) my);
            } else {
                // A left press on a filled wedge only arms the drag and stores the press point
                // used by the threshold.
                dragFrom = i;
                dragging = false;
                dragX = mx;
                dragY = my;
            }
            return true;
        }
        return super.mouseClicked(click, doubled);
    }

    private void addTo(int wedge, int mx, int my) {
        // Two choices: an action picked through SearchScreen, or a submenu slot from
        // PanelPickerScreen, which is inserted without freeing any key.
        List<ContextMenu.Item> items = new ArrayList<>();
        items.add(new ContextMenu.Item("Add an action...", () -> pickAction(wedge), false));
        items.add(new ContextMenu.Item("Add a submenu...", () -> Minecraft.getInstance().setScreenAndShow(new PanelPickerScreen(this, panel,
                sub -> insertAt(wedge, SlotData.submenu(sub.id, sub.name), false))), false));
        menu.open(mx, my, items, tr());
    }

    private void pickAction(int wedge) {
        // A new action slot is marked as a toggle when its action supports real state, is shown as
        // text, and frees its key when inserted.
        Minecraft.getInstance().setScreenAndShow(new SearchScreen(this, action -> {
            SlotData slot = SlotData.action(action.providerId(), action.id(), action.label());
            if (action.supportsRealState()) slot.treatAsToggle = Boolean.TRUE;
            slot.buttonStyle = ButtonStyle.TEXT;
            insertAt(wedge, slot, true);
        }));
    }

    private void insertAt(int wedge, SlotData slot, boolean freeKey) {
        // The slot records its wedge in pos and is appended to the end of panel.slots.
        slot.pos = wedge;
        panel.slots.add(slot);
        if (freeKey) Lorvonor.INSTANCE.applyKeyFreeing(slot);
        Lorvonor.INSTANCE.save();
    }

    /** Real index of the nth visible, non-empty slot. */
    private int realIndexOfVisible(int visIndex) {
        int seen = 0;
        for (int i = 0; i < panel.slots.size(); i++) {
            SlotData s = panel.slots.get(i);
            if (s.hidden || s.isEmpty()) continue;
            if (seen == visIndex) return i;
            seen++;
        }
        return panel.slots.size();
    }

    /**
     * Each item edits the slot in place and saves; the grid picks up the change on the next draw
     * or click.
     */
    private void openSlotMenu(SlotData s, int mx, int my) {
        List<ContextMenu.Item> items = new ArrayList<>();
        items.add(new ContextMenu.Item("Pick icon...", () -> Minecraft.getInstance().setScreenAndShow(new SymbolPickerScreen(this, symbol -> {
            s.symbol = symbol; Lorvonor.INSTANCE.save();
        })), false));
        items.add(new ContextMenu.Item("Show: " + EditorScreen.styleName(s.buttonStyle), () -> {
            s.buttonStyle = EditorScreen.nextStyle(s.buttonStyle); Lorvonor.INSTANCE.save();
        }, false));
        items.add(new ContextMenu.Item("Toggle: " + EditorScreen.toggleName(s), () -> {
            // Cycles null → TRUE → FALSE → null.
            s.treatAsToggle = s.treatAsToggle == null ? Boolean.TRUE
                    : s.treatAsToggle.booleanValue() ? Boolean.FALSE : null;
            Lorvonor.INSTANCE.save();
        }, false));
        items.add(new ContextMenu.Item("Rename...", () -> {
            renaming = s;
            if (labelField != null) {
                labelField.setValue(s.customLabel == null ? "" : s.customLabel);
                labelField.setEditable(true);
                labelField.setY(height - 26);
                setFocused(labelField);
            }
        }, false));
        items.add(new ContextMenu.Item("Replace action...", () -> Minecraft.getInstance().setScreenAndShow(new SearchScreen(this, action -> {
            Lorvonor.INSTANCE.restoreKey(s);                 // the old action's key comes back first
            s.providerId = action.providerId();
            s.actionId = action.id();
            s.actionLabel = action.label();
            // Clearing subPanelId makes the slot a plain action even if it was a submenu.
            s.subPanelId = null;
            Lorvonor.INSTANCE.applyKeyFreeing(s);
            Lorvonor.INSTANCE.save();
        })), false));
        items.add(new ContextMenu.Item("Key: " + (s.keepDirectKey ? "Keep both" : "Replaced"), () -> {
            // Keeping the direct key restores it; going back to replaced frees it again.
            s.keepDirectKey = !s.keepDirectKey;
            if (s.keepDirectKey) Lorvonor.INSTANCE.restoreKey(s); else Lorvonor.INSTANCE.applyKeyFreeing(s);
            Lorvonor.INSTANCE.save();
        }, false));
        items.add(new ContextMenu.Item("Clear wedge", () -> Minecraft.getInstance().setScreenAndShow(new ConfirmScreen(this,
                "Clear \"" + s.displayLabel() + "\"?", "Its original key will be restored.", "Clear",
                () -> { Lorvonor.INSTANCE.restoreKey(s); panel.slots.remove(s); Lorvonor.INSTANCE.save(); })), true));
        menu.open(mx, my, items, tr());
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double ox, double oy) {
        if (dragFrom >= 0) {
            // The threshold counts the movement from the press point, which dragX/dragY keep until
            // the drag starts, so a slow drag starts too. A 2 px, 2 px move gives 4, which does.
            if (Math.abs(click.x() - dragX) + Math.abs(click.y() - dragY) > 3) dragging = true;
            // Once dragging, the point follows the cursor so the ghost wedge tracks it.
            if (dragging) { dragX = click.x(); dragY = click.y(); }
            // Drag events are consumed whenever a press is armed, even before the threshold is
            // passed.
            return true;
        }
        return super.mouseDragged(click, ox, oy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Any release ends the preview, whichever button it was.
        previewing = false;
        if (dragging && dragFrom >= 0) {
            for (int i = 0; i < SLOTS; i++) {
                int x = wedgeX(i, BOX_W);
                int y = wedgeY(i, BOX_H);
                // Dropping on the source wedge or outside every wedge swaps nothing; the first
                // wedge that contains the point wins.
                if (Ui.inside(click.x(), click.y(), x, y, BOX_W, BOX_H) && i != dragFrom) { swapVisible(dragFrom, i); break; }
            }
        }
        // Drag state is reset on every release, whether or not a swap happened.
        dragFrom = -1;
        dragging = false;
        return super.mouseReleased(click);
    }

    private void swapVisible(int from, int to) {
        // Rebuilt so from refers to the current layout; an empty source wedge returns without
        // moving anything.
        rebuildGrid();
        SlotData a = slotAt(from);
        if (a == null) return;
        SlotLayout.place(grid, a, from, to);
    }
}
