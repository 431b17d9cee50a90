/*
 * Lets the player edit one panel in place: its header settings, its slots laid out in a scrollable
 * grid, and the selected slot's options in a bottom bar. Each frame, drawContent calls layout() to
 * rebuild the packed grid and its cell rectangles from panel.slots and the scroll offset. While
 * drawing, every header or bar button registers a Hit, and mouseClicked then tests clicks against
 * the hits and cells from that frame. Clicks, drags, the context menus and callbacks from child
 * screens change panel or slot fields directly, and most of them then call
 * Lorvonor.INSTANCE.save(). The fields selected, dragIndex/dragging and previewing carry state
 * between the draw and input methods.
 */
package com.lorvonor.ui;

import com.lorvonor.api.BindableAction;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.core.Conflicts;
import com.lorvonor.model.ButtonStyle;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.PanelStyle;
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

/**
 * The panel editor: a grid of this panel's slots you can edit directly.
 * <ul>
 *   <li>Click an empty cell to add an action or a submenu.</li>
 *   <li>Right-click a filled slot to pick its icon, show mode, rename,
 *       mark it unused, or remove it (restoring its key).</li>
 *   <li>Drag filled slots to swap and rearrange them.</li>
 * </ul>
 */
public class EditorScreen extends LorvonorScreen {

    private static final int MARGIN   = 14;
    private static final int HEADER_H = 30;
    /**
     * GRID_TOP is 62: the 30-pixel header plus a 32-pixel sub-bar that holds the preview button (y
     * 36, 18 high) and the hint text.
     */
    private static final int GRID_TOP = HEADER_H + 32;
    private static final int GAP      = 8;
    private static final int CELL_H   = 46;
    private static final int BOTTOM_H = 54;                    // bottom bar for the selected slot

    /**
     * The panel is edited in place; there is no separate copy to commit or discard.
     */
    private final PanelData panel;
    private EditBox nameField;
    private EditBox labelField;

    /**
     * One grid position as laid out for the current frame, with the scroll offset already applied;
     * a null slot marks an empty cell.
     */
    private record Cell(int index, SlotData slot, int x, int y, int w, int h) {}
    /**
     * A clickable rectangle recorded while a button is drawn; mouseClicked runs the action of the
     * first one that contains the click.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {}

    /**
     * Rebuilt from scratch on every layout() call, in row-major order matching grid indexes.
     */
    private final List<Cell> cells = new ArrayList<>();
    private SlotData[] grid = new SlotData[0];                 // packed layout, index = cell
    /**
     * Set when an empty cell is clicked; openAddMenu and openPicker copy it into a final local so
     * the pending add keeps the cell that was clicked.
     */
    private int addTarget = -1;                                // cell a fresh add should land on
    /**
     * Cleared at the start of each drawContent, so clicks are only ever tested against the buttons
     * drawn in the latest frame.
     */
    private final List<Hit> hits = new ArrayList<>();
    private final Scroll scroll = new Scroll();
    private final ContextMenu menu = new ContextMenu();

    /**
     * Also the slot that the label box's responder writes customLabel into; null hides the label
     * box and the bar's buttons.
     */
    private SlotData selected;                                 // shown in the bottom bar

    // drag-and-drop
    private int dragIndex = -1;
    /**
     * dragIndex is the grid index of the pressed slot, or -1. dragging stays false until the
     * cursor moves past the threshold in mouseDragged. dragX/dragY hold the press point until
     * then, and the cursor position afterwards.
     */
    private boolean dragging = false;
    private double dragX, dragY;

    // press-and-hold live preview
    private boolean previewing = false;
    /**
     * Recorded each frame while drawing the preview button, so mouseClicked can hit-test it.
     */
    private int previewBtnX, previewBtnY, previewBtnW;

    /**
     * The title is built once here, so renaming the panel later does not change it; parent is
     * where Delete returns to.
     */
    public EditorScreen(PanelData panel, Screen parent) {
        super("Edit " + panel.name, parent);
        this.panel = panel;
    }

    @Override
    protected void init() {
        super.init();
        nameField = new EditBox(tr(), MARGIN, 7, 130, 16, Component.literal("Panel name"));
        nameField.setMaxLength(40);
        // The value is filled before setResponder is called, so this initial fill does not trigger
        // a save.
        nameField.setValue(panel.name == null ? "" : panel.name);
        nameField.setResponder(s -> { panel.name = s; Lorvonor.INSTANCE.save(); });
        addRenderableWidget(nameField);

        // x 58 places the box right of the "Label" caption, which drawBottomBar draws at MARGIN;
        // the y matches the one syncLabelField restores.
        labelField = new EditBox(tr(), 58, height - 44, 140, 16, Component.literal("Custom label"));
        labelField.setMaxLength(40);
        labelField.setResponder(s -> {
            // With no slot selected the responder does nothing, so clearing the box in
            // syncLabelField never writes anywhere.
            if (selected != null) { selected.customLabel = s; Lorvonor.INSTANCE.save(); }
        });
        addRenderableWidget(labelField);

        // init runs again whenever the screen is set up anew, so this re-points the freshly built
        // label box at the slot that is still selected.
        syncLabelField();
    }

    /** Point the label box at whatever slot is selected. */
    private void syncLabelField() {
        // Callbacks can call this before init has created the box.
        if (labelField == null) return;
        if (selected == null) {
            labelField.setEditable(false);
            // The widget stays registered, so it is moved out of view and made read-only rather
            // than removed.
            labelField.setY(-200);                             // off-screen, out of the way
            labelField.setValue("");
        } else {
            labelField.setEditable(true);
            labelField.setY(height - 44);
            labelField.setValue(selected.customLabel == null ? "" : selected.customLabel);
        }
    }

    /**
     * The grid area stops where the 54-pixel bottom bar begins.
     */
    private int gridBottom() { return height - BOTTOM_H; }

    /**
     * The switch expression has no default, so adding a ButtonStyle constant will not compile
     * until a case is added here and in nextStyle.
     */
    static String styleName(ButtonStyle st) {
        return switch (st) {
            case TEXT      -> "Text only";
            case ICON      -> "Mod logo";
            case ICON_TEXT -> "Logo + text";
        };
    }

    /**
     * Cycles TEXT to ICON to ICON_TEXT and back to TEXT; the bar's "Show" button and the slot menu
     * both use it.
     */
    static ButtonStyle nextStyle(ButtonStyle st) {
        return switch (st) {
            case TEXT      -> ButtonStyle.ICON;
            case ICON      -> ButtonStyle.ICON_TEXT;
            case ICON_TEXT -> ButtonStyle.TEXT;
        };
    }

    static String toggleName(SlotData s) {
        // Reads the three-state flag: null is "Auto", true "On", false "Off". The toggle buttons
        // step through the same order: null, TRUE, FALSE, then null again.
        return s.treatAsToggle == null ? "Auto" : s.treatAsToggle ? "On" : "Off";
    }

    /** Mark a slot unused or used again. Unused frees its key now. */
    static void setUnused(SlotData s, boolean unused) {
        s.hidden = unused;
        if (unused) {
            s.keepDirectKey = false;                           // unused never holds the key
            Lorvonor.INSTANCE.applyKeyFreeing(s);                // release it to the real binding
        }
        // Marking a slot used again only clears hidden; it neither restores the key nor changes
        // keepDirectKey.
        Lorvonor.INSTANCE.save();
    }

    // ---- layout ------------------------------------------------------------

    private void layout() {
        cells.clear();
        // Example: width 400 gives areaW 400 - 28 - 12 = 360; with 3 columns, cellW is (360 - 16)
        // / 3 = 114 after integer division.
        int areaW = width - MARGIN * 2 - 12;                   // scrollbar gutter
        // LIST always uses one column; a stored column count below 1 is treated as 1.
        int cols  = (panel.style == PanelStyle.LIST) ? 1 : Math.max(1, panel.columns);
        int cellW = (areaW - GAP * (cols - 1)) / cols;
        int rowH  = panel.style == PanelStyle.LIST ? 24 : CELL_H;

        // needed counts the slots plus one free cell. rows rounds needed/cols up and adds a
        // further row. Example: 5 slots in 3 columns gives needed 6, then 2 + 1 = 3 rows, for a
        // capacity of 9.
        int needed = panel.slots.size() + 1;                   // one extra free cell to add into
        int rows = Math.max(1, (needed + cols - 1) / cols) + 1;
        int capacity = rows * cols;

        // pack the slots into the cells
        grid = SlotLayout.arrange(panel.slots, capacity);

        int x = MARGIN;
        // Subtracting the scroll offset moves scrolled-away rows above GRID_TOP, where drawContent
        // skips or clips them.
        int y = GRID_TOP - scroll.offset;
        int col = 0;
        for (int i = 0; i < capacity; i++) {
            cells.add(new Cell(i, grid[i], x, y, cellW, rowH));
            col++;
            // Wraps to the next row after cols cells, stepping y by the row height plus the gap.
            if (col >= cols) { col = 0; x = MARGIN; y += rowH + GAP; }
            else x += cellW + GAP;
        }
        // Passes the visible band (top GRID_TOP, height gridBottom() - GRID_TOP) and the full
        // content height, rows * (rowH + GAP), to the scroll helper.
        scroll.viewport(GRID_TOP, gridBottom() - GRID_TOP, rows * (rowH + GAP));
    }

    /**
     * A linear scan of the grid from the last layout(). drawContent calls it for each empty cell
     * to decide which single one shows "+ Add action".
     */
    private int firstEmpty() {
        if (grid == null) return 0;
        for (int i = 0; i < grid.length; i++) if (grid[i] == null) return i;
        return grid.length - 1;                                // no free cell: fall back to the last one
    }

    // ---- rendering ---------------------------------------------------------

    @Override
    protected void drawContent(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Every hbtn/hbtnAt call below re-adds its Hit, so only what is drawn this frame can be
        // clicked.
        hits.clear();

        // header
        ctx.fill(0, 0, width, HEADER_H, theme.panelHeader);
        ctx.fill(0, HEADER_H, width, HEADER_H + 2, theme.accent);

        // Starts 138 px in, just right of the 130-wide name box; each hbtn returns the x for the
        // next button.
        int bx = MARGIN + 138;
        // The style button cycles GRID, LIST, RADIAL and back to GRID.
        bx = hbtn(ctx, panel.style.toString(), bx, 5, mouseX, mouseY, theme.text,
                () -> { panel.style = switch (panel.style) {
                    case GRID -> PanelStyle.LIST; case LIST -> PanelStyle.RADIAL; case RADIAL -> PanelStyle.GRID;
                }; Lorvonor.INSTANCE.save(); });

        // The column stepper appears only for GRID and clamps the count to 1..8. The number sits
        // between "-" and "+", and bx skips its text width plus 8.
        if (panel.style == PanelStyle.GRID) {
            bx = hbtn(ctx, "-", bx, 5, mouseX, mouseY, theme.text,
                    () -> { panel.columns = Math.max(1, panel.columns - 1); Lorvonor.INSTANCE.save(); });
            Fonts.draw(ctx, tr(), String.valueOf(panel.columns), bx + 2, 10, theme.text);
            bx += Fonts.width(tr(), String.valueOf(panel.columns)) + 8;
            bx = hbtn(ctx, "+", bx, 5, mouseX, mouseY, theme.text,
                    () -> { panel.columns = Math.min(8, panel.columns + 1); Lorvonor.INSTANCE.save(); });
        }

        // flag the open key when it clashes with another key
        boolean keyClash = Conflicts.any(panel.openKey, panel, null);
        // When Conflicts.any reports a clash, the label gets a "! " prefix and an orange colour in
        // place of the accent. The key screen's callback stores the new key and saves.
        bx = hbtn(ctx, (keyClash ? "! " : "") + "Key: " + ManagerScreen.keyName(panel.openKey), bx, 5, mouseX, mouseY,
                keyClash ? 0xFFE0A23A : theme.accent,
                () -> Minecraft.getInstance().setScreenAndShow(
                        new KeyCaptureScreen(this, "Open key for \"" + panel.name + "\"",
                                k -> { panel.openKey = k; Lorvonor.INSTANCE.save(); }).forPanel(panel)));

        bx = hbtn(ctx, panel.minimal ? "Minimal" : "Fullscreen", bx, 5, mouseX, mouseY,
                panel.minimal ? theme.accent : theme.textDim,
                () -> { panel.minimal = !panel.minimal; Lorvonor.INSTANCE.save(); });

        bx = hbtn(ctx, panel.holdToOpen ? "Hold" : "Toggle", bx, 5, mouseX, mouseY,
                panel.holdToOpen ? theme.accent : theme.textDim,
                () -> { panel.holdToOpen = !panel.holdToOpen; Lorvonor.INSTANCE.save(); });

        bx = hbtn(ctx, panel.dimBackground ? "Dim" : "No dim", bx, 5, mouseX, mouseY,
                panel.dimBackground ? theme.accent : theme.textDim,
                () -> { panel.dimBackground = !panel.dimBackground; Lorvonor.INSTANCE.save(); });

        // bx is reassigned, so its value is copied into a final for the lambda; the sort menu
        // opens just under the header.
        final int sortX = bx;
        bx = hbtn(ctx, "Sort", bx, 5, mouseX, mouseY, theme.text, () -> openSortMenu(sortX, 26));

        // right side: Done and Delete
        String done = "Done", del = "Delete";
        // Done sits 14 px from the right edge, and Delete sits 6 px to its left; each is its text
        // width plus 14.
        int doneW = Fonts.width(tr(), done) + 14, delW = Fonts.width(tr(), del) + 14;
        int doneX = width - MARGIN - doneW, delX = doneX - 6 - delW;
        hbtnAt(ctx, done, doneX, 5, doneW, mouseX, mouseY, theme.accent, this::onClose);
        hbtnAt(ctx, del, delX, 5, delW, mouseX, mouseY, 0xFFE0655F, () ->
                Minecraft.getInstance().setScreenAndShow(new ConfirmScreen(this,
                        "Delete \"" + panel.name + "\"?", "Freed keys will be restored.", "Delete", () -> {
                    // Every slot's key is restored before the panel leaves the profile. The screen
                    // then returns to the parent, because this editor's panel no longer exists.
                    for (SlotData sd : panel.slots) Lorvonor.INSTANCE.restoreKey(sd);
                    Lorvonor.INSTANCE.profile().panels.remove(panel);
                    Lorvonor.INSTANCE.save();
                    Minecraft.getInstance().setScreenAndShow(parent);
                })));

        // hint + press-and-hold preview button in the sub-bar
        String pv = "Hold to preview";
        // The button's rectangle is recomputed every frame and stored for mouseClicked; its fill
        // and border show pressed, hovered or idle.
        previewBtnW = Fonts.width(tr(), pv) + 16;
        previewBtnX = MARGIN;
        previewBtnY = 36;
        boolean pHov = Ui.inside(mouseX, mouseY, previewBtnX, previewBtnY, previewBtnW, 18);
        Ui.roundRect(ctx, previewBtnX, previewBtnY, previewBtnW, 18, 4,
                previewing ? theme.accent : pHov ? theme.slotHover : theme.slot);
        Ui.roundBorder(ctx, previewBtnX, previewBtnY, previewBtnW, 18, 4,
                previewing ? theme.text : pHov ? theme.accent : theme.border);
        Fonts.drawFitCentered(ctx, tr(), pv, previewBtnX + previewBtnW / 2, previewBtnY + 5,
                previewBtnW - 6, previewing ? theme.badgeText : theme.text);
        Fonts.draw(ctx, tr(), "Drag slots to reorder - scroll for more - right-click a slot for options",
                previewBtnX + previewBtnW + 10, previewBtnY + 5, theme.textDim);

        // ---- grid ----
        layout();
        // Clips the grid band from just above GRID_TOP down to the bottom bar, so partly scrolled
        // cells do not paint over the header or bar.
        ctx.enableScissor(0, GRID_TOP - 2, width, gridBottom());
        for (Cell c : cells) {
            // Skips cells that lie wholly outside the visible band.
            if (c.y + c.h < GRID_TOP - 2 || c.y > gridBottom()) continue;
            // Hover also needs the cursor inside the band, so a clipped-off part of a cell does
            // not highlight.
            boolean hov = Ui.inside(mouseX, mouseY, c.x, c.y, c.w, c.h) && mouseY > GRID_TOP - 2 && mouseY < gridBottom();

            if (c.slot == null) {
                // an empty cell highlights as a drop target while dragging;
                // the add affordance shows only on the first empty cell.
                boolean dropping = dragging && hov;
                Ui.roundRect(ctx, c.x, c.y, c.w, c.h, 4, dropping ? theme.slotHover : theme.panelHeader);
                Ui.roundBorder(ctx, c.x, c.y, c.w, c.h, 4, (dropping || hov) ? theme.accent : theme.border);
                // The add label appears only on the first empty cell, and not while a drag is in
                // progress.
                if (c.index == firstEmpty() && !dragging)
                    Fonts.drawFitCentered(ctx, tr(), "+ Add action",
                            c.x + c.w / 2, c.y + c.h / 2 - 4, c.w - 8, hov ? theme.accent : theme.accentDim);
                continue;
            }
            // The source cell shows just an outline, because the slot itself is drawn following
            // the cursor below.
            if (dragging && c.index == dragIndex) {
                // the dragged slot's cell shows only a dimmed outline
                Ui.roundBorder(ctx, c.x, c.y, c.w, c.h, 4, theme.accentDim);
                continue;
            }
            if (dragging && hov) Ui.roundRect(ctx, c.x, c.y, c.w, c.h, 4, theme.slotHover); // drop target
            drawSlotCell(ctx, c, mouseX, mouseY);
        }
        ctx.disableScissor();
        scroll.render(ctx, width, theme);

        // dragging slot follows the cursor
        if (dragging && dragIndex >= 0 && dragIndex < grid.length && grid[dragIndex] != null) {
            // Drawn after the scissor is disabled, so the 120-wide tile centred on the cursor can
            // leave the grid band; the guard above checks the index against the grid that layout()
            // just rebuilt.
            SlotData s = grid[dragIndex];
            int w = 120, h = CELL_H, x = (int) dragX - w / 2, y = (int) dragY - h / 2;
            Ui.roundRect(ctx, x, y, w, h, 4, theme.slotHover);
            Ui.roundBorder(ctx, x, y, w, h, 4, theme.accent);
            Fonts.drawFitCentered(ctx, tr(), s.displayLabel(), x + w / 2, y + h / 2 - 4, w - 8, theme.text);
        }

        // ---- bottom bar for the selected slot ----
        drawBottomBar(ctx, mouseX, mouseY);

        // Polls the real button state each frame, so the preview ends once the button is up even
        // when no release event reaches this screen.
        tickPreview();
        if (previewing) drawPreview(ctx, mouseX, mouseY);

        // The menu is drawn last so it stays above the preview and the grid.
        menu.render(ctx, mouseX, mouseY, theme, tr());
    }

    private void drawSlotCell(GuiGraphicsExtractor ctx, Cell c, int mouseX, int mouseY) {
        SlotData s = c.slot;
        // resolve can return null, and then the mod id and on/off state are passed as null.
        BindableAction action = Lorvonor.INSTANCE.resolve(s);
        String modId = action == null ? null : action.modId();
        boolean sel = s == selected;
        boolean hov = Ui.inside(mouseX, mouseY, c.x, c.y, c.w, c.h);
        Boolean state = action == null ? null : Lorvonor.INSTANCE.displayState(s, action);
        // Submenu labels get a "> " prefix in the editor grid.
        String label = s.isSubmenu() ? "> " + s.displayLabel() : s.displayLabel();

        if (panel.style == PanelStyle.LIST) {
            Ui.roundRect(ctx, c.x, c.y, c.w, c.h, 4, sel ? theme.slotHover : theme.slot);
            Ui.roundBorder(ctx, c.x, c.y, c.w, c.h, 4, sel ? theme.accent : (hov ? theme.accentDim : theme.border));
            Fonts.drawFit(ctx, tr(), label,
                    c.x + 8, c.y + (c.h - tr().lineHeight) / 2, c.w - 16,
                    s.hidden ? theme.textDim : theme.text);
        } else {
            // grid + radial cells use the shared tile
            Ui.slot(ctx, tr(), c.x, c.y, c.w, c.h, label, modId,
                    s.symbol, s.displayLabel(), hov, state, s.buttonStyle, theme, !s.keepDirectKey && !s.isSubmenu());
            if (sel) Ui.roundBorder(ctx, c.x, c.y, c.w, c.h, 4, theme.accent);
        }
        // The "unused" tag is drawn at the top-left of the cell in every style, on top of the
        // tile.
        if (s.hidden) Fonts.draw(ctx, tr(), "unused", c.x + 4, c.y + 2, theme.textDim);
    }

    private void drawBottomBar(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        // y is 4 px below the bar's top edge at height - 54; a 1-pixel border line marks that
        // edge.
        int y = height - BOTTOM_H + 4;
        ctx.fill(0, y - 4, width, height, theme.panelHeader);
        ctx.fill(0, y - 4, width, y - 3, theme.border);

        if (selected == null) {
            Fonts.draw(ctx, tr(), "Select a slot to edit it, or press + Add action.", MARGIN, y + 16, theme.textDim);
            return;
        }

        // The caption lines up with the label box, which init places at height - 44.
        Fonts.draw(ctx, tr(), "Label", MARGIN, height - 40, theme.textDim);

        SlotData s = selected;
        // Starts at x 208, just right of the label box, which ends at 58 + 140 = 198.
        int bx = MARGIN + 194;
        // Each button captures the slot that was selected when the frame was drawn, through s.
        bx = hbtn(ctx, "Show: " + styleName(s.buttonStyle), bx, y + 12, mouseX, mouseY, theme.text,
                () -> { s.buttonStyle = nextStyle(s.buttonStyle); Lorvonor.INSTANCE.save(); });
        bx = hbtn(ctx, "Icon...", bx, y + 12, mouseX, mouseY, theme.accent, () ->
                Minecraft.getInstance().setScreenAndShow(new SymbolPickerScreen(this, glyph -> {
                    s.symbol = glyph;
                    // Picking a glyph while the style is TEXT switches it to ICON_TEXT so the icon
                    // shows; clearing the glyph (null) leaves the style alone.
                    if (glyph != null && s.buttonStyle == ButtonStyle.TEXT) s.buttonStyle = ButtonStyle.ICON_TEXT;
                    Lorvonor.INSTANCE.save();
                })));
        bx = hbtn(ctx, "Toggle: " + toggleName(s), bx, y + 12, mouseX, mouseY, theme.text, () -> {
            s.treatAsToggle = (s.treatAsToggle == null) ? Boolean.TRUE : (s.treatAsToggle ? Boolean.FALSE : null);
            Lorvonor.INSTANCE.save();
        });

        // "Keep both" restores the original key; "Replaced" frees it again.
        bx = hbtn(ctx, s.keepDirectKey ? "Keep both" : "Replaced", bx, y + 12, mouseX, mouseY, theme.text, () -> {
            s.keepDirectKey = !s.keepDirectKey;
            if (s.keepDirectKey) Lorvonor.INSTANCE.restoreKey(s); else Lorvonor.INSTANCE.applyKeyFreeing(s);
            Lorvonor.INSTANCE.save();
        });

        bx = hbtn(ctx, s.hidden ? "Unused" : "Shown", bx, y + 12, mouseX, mouseY,
                s.hidden ? theme.textDim : theme.text, () -> setUnused(s, !s.hidden));

        int rw = Fonts.width(tr(), "Remove") + 14;
        // Remove is right-aligned in the bar.
        hbtnAt(ctx, "Remove", width - MARGIN - rw, y + 12, rw, mouseX, mouseY, 0xFFE0655F, () ->
                Minecraft.getInstance().setScreenAndShow(new ConfirmScreen(this,
                        "Remove \"" + s.displayLabel() + "\"?", "Its original key will be restored.", "Remove", () -> {
                    Lorvonor.INSTANCE.restoreKey(s);                 // hand the physical key back first
                    panel.slots.remove(s);
                    // Clears the selection and hides the label box, so neither keeps editing the
                    // removed slot.
                    selected = null;
                    syncLabelField();
                    Lorvonor.INSTANCE.save();
                })));
    }

    // ---- press-and-hold live preview ---------------------------------------

    /** Stop previewing once the left mouse button is no longer held. */
    private void tickPreview() {
        if (!previewing) return;
        // GLFW is polled directly with the game window's handle.
        long handle = Minecraft.getInstance().getWindow().handle();
        if (GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_LEFT)
                != GLFW.GLFW_PRESS) previewing = false;
    }

    /**
     * Draw a mock of the panel centred over the editor, using the shared
     * {@link Ui#slot} tile.
     */
    private void drawPreview(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        // A scrim over the whole editor sets the mock panel apart from the grid.
        ctx.fill(0, 0, width, height, theme.scrim);
        // Only the slots that visibleSlots returns appear in the preview.
        List<SlotData> shown = panel.visibleSlots();

        if (panel.style == PanelStyle.RADIAL) { drawRadialPreview(ctx, shown); return; }

        boolean list = panel.style == PanelStyle.LIST;
        int cols = list ? 1 : Math.max(1, panel.columns);
        int slotW = list ? 190 : 92, slotH = list ? 26 : 46;
        // Example: 5 shown slots in 3 grid columns give 2 rows. The box is then min(width - 60,
        // 3*92 + 16 + 20 = 312) wide and min(height - 80, 26 + 2*54 + 8 = 142) high.
        int rows = Math.max(1, (shown.size() + cols - 1) / cols);

        // size the mock panel to its content, capped to the screen
        int bw = Math.min(width - 60, cols * slotW + (cols - 1) * 8 + 20);
        int bh = Math.min(height - 80, 26 + rows * (slotH + 8) + 8);
        int boxX = width / 2 - bw / 2, boxY = height / 2 - bh / 2;
        Ui.roundRect(ctx, boxX, boxY, bw, bh, 5, theme.panel);
        Ui.roundBorder(ctx, boxX, boxY, bw, bh, 5, theme.accent);
        ctx.fill(boxX + 5, boxY, boxX + bw - 5, boxY + 2, theme.accent);
        Fonts.drawFit(ctx, tr(), panel.name + "  (preview)", boxX + 8, boxY + 8, bw - 16, theme.text);

        // Slot width is worked out from the capped box width, so slots narrow when the cap
        // applies; at bw 312 it is (312 - 20 - 16) / 3 = 92.
        int iw = (bw - 20 - GAP * (cols - 1)) / cols;
        int x = boxX + 10, y = boxY + HEADER_H - 6, col = 0;
        // Clips rows that run past a box shortened by the height cap.
        ctx.enableScissor(boxX, boxY + HEADER_H - 8, boxX + bw, boxY + bh);
        for (SlotData s : shown) {
            BindableAction a = Lorvonor.INSTANCE.resolve(s);
            Boolean state = a == null ? null : Lorvonor.INSTANCE.displayState(s, a);
            Ui.slot(ctx, tr(), x, y, iw, slotH, s.displayLabel(),
                    a == null ? null : a.modId(), s.symbol, s.displayLabel(),
                    false, state, list ? ButtonStyle.TEXT : s.buttonStyle, theme, false);
            if (++col >= cols) { col = 0; x = boxX + 10; y += slotH + GAP; }
            else x += iw + GAP;
        }
        ctx.disableScissor();

        if (shown.isEmpty())
            Ui.centerText(ctx, tr(), "Nothing visible yet.", boxX + bw / 2, boxY + 34, theme.textDim);
    }

    /** A radial preview: up to 8 slots in a ring around a hub. */
    private void drawRadialPreview(GuiGraphicsExtractor ctx, List<SlotData> shown) {
        int cx = width / 2, cy = height / 2;
        // At most 8 slots go on the ring, taken from the front of the shown list.
        int n = Math.min(8, shown.size());
        int hubW = 108, hubH = 40;
        Ui.roundRect(ctx, cx - hubW / 2, cy - hubH / 2, hubW, hubH, 6, theme.panel);
        Ui.roundBorder(ctx, cx - hubW / 2, cy - hubH / 2, hubW, hubH, 6, theme.accent);
        Fonts.drawFitCentered(ctx, tr(), panel.name, cx, cy - 8, hubW - 12, theme.text);
        Fonts.drawFitCentered(ctx, tr(), "(preview)", cx, cy + 4, hubW - 12, theme.textDim);

        if (n == 0) {
            Fonts.drawFitCentered(ctx, tr(), "Radial is empty.", cx, cy + 60, 240, theme.textDim);
            return;
        }
        // Slots are spaced 2π/n apart, starting at -π/2, the top, and advancing clockwise because
        // screen y points down. Example: n = 4 puts slots at top, right, bottom and left, each 104
        // px from the centre.
        double sector = (Math.PI * 2) / n;
        int radius = 104;
        for (int i = 0; i < n; i++) {
            double a = -Math.PI / 2 + i * sector;
            int bw = 92, bh = 34;
            int bx = (int) (cx + Math.cos(a) * radius) - bw / 2;
            int by = (int) (cy + Math.sin(a) * radius) - bh / 2;
            SlotData s = shown.get(i);
            BindableAction act = Lorvonor.INSTANCE.resolve(s);
            Boolean state = act == null ? null : Lorvonor.INSTANCE.displayState(s, act);
            // A slot counts as on only when its state is TRUE; null shows as off.
            boolean on = state != null && state;
            Ui.roundRect(ctx, bx, by, bw, bh, 6, on ? theme.toggleOnBg : theme.slot);
            Ui.roundBorder(ctx, bx, by, bw, bh, 6, on ? theme.toggleOn : theme.border);
            // The icon is a 22-pixel square (34 - 12), centred vertically, and the label fills the
            // width left after it.
            int icon = bh - 12;
            Ui.autoIcon(ctx, tr(), bx + 6, by + (bh - icon) / 2, icon,
                    act == null ? null : act.modId(), s.symbol, s.displayLabel(), theme);
            Fonts.drawFit(ctx, tr(), s.displayLabel(), bx + icon + 10,
                    by + (bh - tr().lineHeight) / 2, bw - icon - 16, theme.text);
        }
        if (shown.size() > 8)
            Fonts.drawFitCentered(ctx, tr(), "Only the first 8 slots fit the radial.", cx, cy + 150, 260, theme.textDim);
    }

    /**
     * The width is the label's text width plus 12, and the return value leaves a 5-pixel gap.
     * Example: a 30-wide label at x 152 gets w 42 and returns 199.
     */
    private int hbtn(GuiGraphicsExtractor ctx, String label, int x, int y, int mx, int my, int color, Runnable a) {
        int w = Fonts.width(tr(), label) + 12;
        hbtnAt(ctx, label, x, y, w, mx, my, color, a);
        return x + w + 5;
    }

    private void hbtnAt(GuiGraphicsExtractor ctx, String label, int x, int y, int w,
                        int mx, int my, int color, Runnable a) {
        // Every header button is 19 high; the Hit added at the end makes it clickable until the
        // next frame clears hits.
        boolean hov = Ui.inside(mx, my, x, y, w, 19);
        Ui.roundRect(ctx, x, y, w, 19, 3, hov ? theme.slotHover : theme.slot);
        Ui.roundBorder(ctx, x, y, w, 19, 3, hov ? theme.accent : theme.border);
        Fonts.drawFitCentered(ctx, tr(), label, x + w / 2, y + 5, w - 6, color);
        hits.add(new Hit(x, y, w, 19, a));
    }

    // ---- input -------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // While the menu is open it takes every click, inside it or not.
        if (menu.isOpen()) { menu.mouseClicked(click.x(), click.y()); return true; }
        // The scrollbar is tried first, then the screen's widgets, such as the edit boxes, through
        // super.
        if (scroll.mouseClicked(click.x(), click.y(), width)) return true;
        if (super.mouseClicked(click, doubled)) return true;

        double mx = click.x(), my = click.y();

        // arm the live preview button
        if (Ui.inside(mx, my, previewBtnX, previewBtnY, previewBtnW, 18)) {
            // Only a press arms the preview; releasing the button ends it.
            previewing = true;
            Sounds.open();
            return true;
        }

        // Loops over a copy of hits; the first rectangle containing the click runs its action and
        // ends handling.
        for (Hit h : new ArrayList<>(hits))
            if (Ui.inside(mx, my, h.x, h.y, h.w, h.h)) { Sounds.click(); h.action.run(); return true; }

        // Rebuilds the cells so hit-testing uses the current scroll offset.
        layout();
        for (Cell c : cells) {
            if (!Ui.inside(mx, my, c.x, c.y, c.w, c.h)) continue;
            // A click on a cell's clipped-off part is consumed but does nothing.
            if (my < GRID_TOP - 2 || my > gridBottom()) return true;
            // Any mouse button on an empty cell opens the add menu.
            if (c.slot == null) {                              // empty cell
                Sounds.click();
                addTarget = c.index;                           // a fresh add lands HERE
                openAddMenu((int) mx, (int) my);
            } else if (click.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) { // right-click a filled slot
                Sounds.click();
                openSlotMenu(c.slot, (int) mx, (int) my);
            } else {                                           // left-press starts a drag
                // Any press other than right-click selects the slot and arms a possible drag;
                // dragging stays false until the cursor moves.
                Sounds.click();
                selected = c.slot;
                syncLabelField();
                dragIndex = c.index;
                dragging = false;
                dragX = mx; dragY = my;
            }
            return true;
        }
        // A click in the grid band that misses every cell clears the selection; clicks elsewhere
        // leave it alone.
        if (my > GRID_TOP && my < gridBottom()) { selected = null; syncLabelField(); }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        // A scrollbar drag takes priority over a slot drag.
        if (scroll.mouseDragged(click.y())) return true;
        if (dragIndex >= 0) {
            // Only a move of more than 3 pixels from the press point (kept in dragX/dragY until the
            // drag starts), summed over both axes, turns the press into a drag; a plain click just
            // selects the slot.
            if (Math.abs(click.x() - dragX) + Math.abs(click.y() - dragY) > 3) dragging = true;
            // Once dragging, dragX/dragY follow the cursor so the floating tile tracks it.
            if (dragging) { dragX = click.x(); dragY = click.y(); }
            return true;
        }
        return super.mouseDragged(click, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // The preview ends on any button release.
        scroll.mouseReleased();
        previewing = false;                                   // let go of the preview

        if (dragging && dragIndex >= 0) {
            // The moving slot is read from the old grid before layout() replaces it.
            SlotData moving = dragIndex < grid.length ? grid[dragIndex] : null;
            layout();                                          // rebuild the cells to find the drop target
            for (Cell c : cells)
                if (Ui.inside(click.x(), click.y(), c.x, c.y, c.w, c.h)) {
                    // move the dragged slot to the dropped-on cell
                    SlotLayout.place(grid, moving, dragIndex, c.index);
                    Sounds.click();
                    break;
                }
        }
        // Drag state is reset on every release, so a plain click leaves only the selection
        // changed.
        dragIndex = -1;
        dragging = false;
        return super.mouseReleased(click);
    }

    /**
     * The wheel always scrolls the grid and is always consumed, wherever the cursor is.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scroll.wheel(scrollY);
        return true;
    }

    // ---- context menus -----------------------------------------------------

    private void openSortMenu(int mx, int my) {
        // One item per SlotLayout.Sort mode, each sorting this panel with its own mode.
        List<ContextMenu.Item> items = new ArrayList<>();
        for (SlotLayout.Sort mode : SlotLayout.Sort.values())
            items.add(new ContextMenu.Item(mode.label, () -> SlotLayout.sort(panel, mode), false));
        menu.open(mx, my, items, tr());
    }

    private void openAddMenu(int mx, int my) {
        List<ContextMenu.Item> items = new ArrayList<>();
        // openPicker reads addTarget itself, when the item is chosen.
        items.add(new ContextMenu.Item("Add an action...", this::openPicker, false));
        final int target = addTarget;                          // capture the clicked cell
        items.add(new ContextMenu.Item("Add a submenu...", () ->
                Minecraft.getInstance().setScreenAndShow(
                        new PanelPickerScreen(this, panel, sub -> {
                            // The new submenu slot gets the clicked cell as its position and is
                            // added after any existing slots in the list.
                            SlotData sd = SlotData.submenu(sub.id, sub.name);
                            sd.pos = target;                   // lands where the cell was clicked
                            panel.slots.add(sd);
                            Lorvonor.INSTANCE.save();
                        })), false));
        menu.open(mx, my, items, tr());
    }

    private void openPicker() {
        final int target = addTarget;                          // the clicked cell
        Minecraft.getInstance().setScreenAndShow(new SearchScreen(this, action -> {
            // Actions that support real state start with treatAsToggle set to TRUE rather than
            // Auto.
            SlotData slot = SlotData.action(action.providerId(), action.id(), action.label());
            if (action.supportsRealState()) slot.treatAsToggle = Boolean.TRUE;
            slot.pos = target;                                 // lands where the cell was clicked
            panel.slots.add(slot);
            // The new slot's key is freed straight away, and the slot becomes the selection.
            Lorvonor.INSTANCE.applyKeyFreeing(slot);
            selected = slot;
            Lorvonor.INSTANCE.save();
        }));
    }

    private void openSlotMenu(SlotData s, int mx, int my) {
        List<ContextMenu.Item> items = new ArrayList<>();
        if (s.isSubmenu()) {
            // The submenu panel is looked up once, when the menu opens; if it is missing, "Edit"
            // does nothing.
            PanelData sub = Lorvonor.INSTANCE.profile().panel(s.subPanelId);
            items.add(new ContextMenu.Item("Edit this submenu", () -> {
                if (sub != null) Minecraft.getInstance().setScreenAndShow(ManagerScreen.editorFor(sub, this));
            }, false));
            items.add(new ContextMenu.Item("Unlink (keeps the panel)", () -> {
                // Unlinking removes only the slot; the submenu panel stays in the profile.
                panel.slots.remove(s);
                if (selected == s) { selected = null; syncLabelField(); }
                Lorvonor.INSTANCE.save();
            }, true));
            menu.open(mx, my, items, tr());
            return;
        }

        // The same icon rule as the bottom bar: a glyph picked on a TEXT slot turns it into
        // ICON_TEXT.
        items.add(new ContextMenu.Item("Pick icon...", () ->
                Minecraft.getInstance().setScreenAndShow(new SymbolPickerScreen(this, glyph -> {
                    s.symbol = glyph;
                    if (glyph != null && s.buttonStyle == ButtonStyle.TEXT) s.buttonStyle = ButtonStyle.ICON_TEXT;
                    Lorvonor.INSTANCE.save();
                })), false));
        // Item labels are built when the menu opens, so they show the slot's state at that moment.
        items.add(new ContextMenu.Item("Show: " + styleName(s.buttonStyle), () -> {
            s.buttonStyle = nextStyle(s.buttonStyle); Lorvonor.INSTANCE.save();
        }, false));
        items.add(new ContextMenu.Item("Toggle: " + toggleName(s), () -> {
            s.treatAsToggle = (s.treatAsToggle == null) ? Boolean.TRUE : (s.treatAsToggle ? Boolean.FALSE : null);
            Lorvonor.INSTANCE.save();
        }, false));
        // Selects the slot and focuses the label box, so typing renames it through the box's
        // responder.
        items.add(new ContextMenu.Item("Rename (use the Label box)", () -> {
            selected = s; syncLabelField(); if (labelField != null) setFocused(labelField);
        }, false));
        items.add(new ContextMenu.Item(s.hidden ? "Mark used" : "Mark unused (frees its key)", () ->
                setUnused(s, !s.hidden), false));
        // Calls desyncFlip on the slot and plays the toggle sound with true.
        items.add(new ContextMenu.Item("Fix toggle state", () -> { Lorvonor.INSTANCE.desyncFlip(s); Sounds.toggle(true); }, false));
        // Removal goes through a confirm screen. The slot's key is restored, the slot is dropped,
        // and the selection is cleared only if it was this slot.
        items.add(new ContextMenu.Item("Remove", () ->
                Minecraft.getInstance().setScreenAndShow(new ConfirmScreen(this,
                        "Remove \"" + s.displayLabel() + "\"?", "Its original key will be restored.", "Remove", () -> {
                    Lorvonor.INSTANCE.restoreKey(s);                 // hand the physical key back first
                    panel.slots.remove(s);                         // then drop the slot outright
                    if (selected == s) { selected = null; syncLabelField(); }
                    Lorvonor.INSTANCE.save();
                })), true));
        menu.open(mx, my, items, tr());
    }
}
