/*
 * Drives the panel editor, the radial editor, the symbol picker and the submenu picker through the
 * Game harness, which clicks, types and drags at screen positions. After most steps the tests read
 * the persisted profile through game.saved() and the key mappings through game.mapping(), so they
 * check what was written out and which vanilla keys were freed or given back. A few steps edit the
 * live profile in Lorvonor.INSTANCE directly to build state quickly.
 */
package com.lorvonor.ui;

import com.lorvonor.Game;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.model.ButtonStyle;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.PanelStyle;
import com.lorvonor.model.PanelType;
import com.lorvonor.model.SlotData;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J8, J9, J16, J17: the panel editor, the radial editor, the symbol and submenu pickers. */
class EditorTest {

    private static final int LEFT = GLFW.GLFW_MOUSE_BUTTON_LEFT;

    /** The centre of grid cell i in the editor (4 columns, cells 224 x 46, 8 apart, from 14, 62). */
    private static void clickCell(Game game, int i, int button) {
        // Column is i % 4 and row i / 4, stepping 232 (224 + 8) across and 54 (46 + 8) down, then
        // 100 and 20 into the cell; for i = 5 that is column 1, row 1, a click at (346, 136).
        game.clickAt(14 + (i % 4) * 232 + 100, 62 + (i / 4) * 54 + 20, button);
    }

    /**
     * Index 1 is the first panel after Quick Radial, which ImportTest shows at index 0.
     */
    private static PanelData saved(Game game) { return game.saved().active().panels.get(1); }

    @Test
    void thePanelEditorChangesAndSavesEverything() {
        Game game = Game.manager();
        game.click("+ New panel");
        // Focuses the name field; the nine backspaces erase the default name "New Panel".
        game.clickAt(20, 12, LEFT);
        game.backspace(9);
        game.type("Tools");
        assertEquals("Tools", saved(game).name);

        // Jump takes the first cell and Sneak goes into cell 5, so the positions are 0 and 5, not
        // consecutive.
        game.click("+ Add action");
        game.click("Add an action...");
        game.click("Jump");
        clickCell(game, 5, LEFT);
        game.click("Add an action...");
        game.click("Sneak");
        assertInstanceOf(EditorScreen.class, game.screen());
        assertEquals(List.of(0, 5), saved(game).slots.stream().map(s -> s.pos).toList());
        assertTrue(game.mapping("key.jump").isUnbound() && game.mapping("key.sneak").isUnbound());

        // Presses inside cell 0 and moves in steps of 10; the last move, x = 350, gives y = 82 +
        // 236 / 5 = 129 by integer division, inside cell 5 (x 246 to 470, y 116 to 162).
        game.press(114, 82, LEFT);
        for (int x = 120; x <= 350; x += 10) game.moveTo(x, 82 + (x - 114) / 5);
        game.mc.mouseHandler.onButton(LEFT, GLFW.GLFW_RELEASE);
        game.frame();
        assertEquals(List.of(5, 0), saved(game).slots.stream().map(s -> s.pos).toList(), "dragged onto each other");

        // "+" raises the columns from 4 to 5, the three switches leave minimal and holdToOpen on
        // and dimBackground off, and the style button, labelled with the current style, moves GRID
        // on to LIST.
        game.click("+");
        game.click("Fullscreen");
        game.click("Toggle");
        game.click("Dim");
        game.click("GRID");
        PanelData p = saved(game);
        assertEquals(5, p.columns);
        assertTrue(p.minimal && p.holdToOpen && !p.dimBackground);
        assertEquals(PanelStyle.LIST, p.style);
        game.click("LIST");
        game.click("RADIAL");

        // After the swap cell 0 holds Sneak, still slots.get(1) because only pos changed, not list
        // order.
        clickCell(game, 0, LEFT);
        game.click("Show: Text only");
        assertEquals(ButtonStyle.ICON, saved(game).slots.get(1).buttonStyle);
        // Clicking "Replaced" switches the slot to keeping both, and left shift goes back on
        // key.sneak.
        game.click("Replaced");
        assertEquals("key.keyboard.left.shift", game.mapping("key.sneak").saveString(), "Keep both gives the key back");
        game.clickAt(100, game.screen().height - 38, LEFT);
        game.type("Crouch");
        assertEquals("Crouch", saved(game).slots.get(1).customLabel);
        // Marking the slot unused from the right-click menu hides it and frees its key again.
        clickCell(game, 0, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        game.click("Mark unused (frees its key)");
        assertTrue(saved(game).slots.get(1).hidden);
        assertTrue(game.mapping("key.sneak").isUnbound());
        // Unused first reorders the saved slot list itself, putting hidden Sneak ahead of Jump.
        game.click("Sort");
        game.click("Unused first");
        assertEquals(List.of("key.sneak", "key.jump"), saved(game).slots.stream().map(s -> s.actionId).toList());

        game.holdButton(40, 45, 1, LEFT);
        assertTrue(game.shows("Tools  (preview)"));
        game.releaseButton(1, LEFT);
        assertFalse(game.shows("Tools  (preview)"));

        // The first Delete asks and the second confirms; Space goes back to Jump and the manager
        // is shown.
        game.click("Delete");
        game.click("Delete");
        assertEquals(1, game.saved().active().panels.size());
        assertEquals("key.keyboard.space", game.mapping("key.jump").saveString());
        assertInstanceOf(ManagerScreen.class, game.screen(), "not the deleted panel's editor");
    }

    @Test
    void theRadialEditorFillsMovesRebindsAndClearsWedges() {
        Game game = Game.manager();
        game.click("Quick Radial");
        assertInstanceOf(RadialEditorScreen.class, game.screen());
        // (584, 280) falls in wedge 2, so Jump is saved with pos 2.
        game.clickAt(584, 280, LEFT);
        game.click("Add an action...");
        game.click("Jump");
        assertEquals(2, game.saved().active().radialPanel().slots.get(0).pos);
        assertTrue(game.mapping("key.jump").isUnbound());

        // y runs 270, 262 ... 182 with x = 480 + (y - 176), so the last move is (486, 182), inside
        // wedge 0.
        game.press(584, 280, LEFT);
        for (int y = 270; y >= 176; y -= 8) game.moveTo(480 + (y - 176), y);
        game.mc.mouseHandler.onButton(LEFT, GLFW.GLFW_RELEASE);
        game.frame();
        assertEquals(0, game.saved().active().radialPanel().slots.get(0).pos);

        game.clickAt(480, 176, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        game.click("Rename...");
        game.type("Hop");
        assertEquals("Hop", game.saved().active().radialPanel().slots.get(0).customLabel);
        game.clickAt(480, 176, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // Sneak alone is recorded in replacedKeys under the "vanilla:" prefix, and Jump's Space
        // comes back.
        game.click("Replace action...");
        game.click("Sneak");
        assertEquals(List.of("vanilla:key.sneak"), List.copyOf(game.saved().active().replacedKeys.keySet()));
        assertEquals("key.keyboard.space", game.mapping("key.jump").saveString(), "the replaced action's key is back");
        game.click("Key: R");
        game.key(GLFW.GLFW_KEY_K);
        game.click("Hold to open");
        PanelData radial = game.saved().active().radialPanel();
        assertEquals("key.keyboard.k", radial.openKey);
        assertFalse(radial.holdToOpen);

        game.clickAt(480, 176, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        game.click("Clear wedge");
        game.click("Clear");
        assertTrue(game.saved().active().radialPanel().slots.isEmpty());
        assertEquals("key.keyboard.left.shift", game.mapping("key.sneak").saveString());

        // Puts slots straight into the live profile at wedges 0 and 4 to see where the preview
        // draws wedge 4.
        SlotData top = SlotData.action("vanilla", "key.jump", "Jump"), bottom = SlotData.action("vanilla", "key.sneak", "Sneak");
        top.pos = 0;
        bottom.pos = 4;
        Lorvonor.INSTANCE.profile().radialPanel().slots.addAll(List.of(top, bottom));
        // What is drawn is captured while the button is held, before the release.
        Drawn preview = game.find("Hold to preview");
        game.holdButton(preview.x() + 4, preview.y() + 4, 1, LEFT);
        boolean shown = game.shows("This is what you'll see in game");
        List<Drawn> sneak = game.mc.frameText().stream().filter(d -> d.text().equals("Sneak")).toList();
        game.releaseButton(1, LEFT);
        assertTrue(shown);
        assertTrue(sneak.stream().allMatch(d -> d.y() > 350), "the preview shows the bottom wedge's slot at the bottom");
        game.click("Done");
        assertInstanceOf(ManagerScreen.class, game.screen());
    }

    @Test
    void aPickedSymbolDecoratesTheSlotAndClearIconRemovesIt() {
        Game game = Game.manager();
        game.click("+ New panel");
        game.click("+ Add action");
        game.click("Add an action...");
        game.click("Jump");
        clickCell(game, 0, LEFT);
        game.click("Icon...");
        assertInstanceOf(SymbolPickerScreen.class, game.screen());
        // The search keeps the filled star and drops the outline one; picking it also sets
        // ICON_TEXT.
        game.type("black star");
        assertFalse(game.shows("☆"));
        game.click("★");
        SlotData slot = saved(game).slots.get(0);
        assertEquals("★", slot.symbol);
        assertEquals(ButtonStyle.ICON_TEXT, slot.buttonStyle);
        game.click("Icon...");
        game.click("Clear icon");
        assertNull(saved(game).slots.get(0).symbol);
    }

    @Test
    void submenusLinkAnotherPanelOrANewOne() {
        Game game = Game.manager();
        // The page is closed with Esc, so the panel made next sits at index 2, after Quick Radial
        // and the page.
        game.click("+ New page");
        game.key(GLFW.GLFW_KEY_ESCAPE);
        game.click("+ New panel");
        game.click("+ Add action");
        game.click("Add a submenu...");
        assertInstanceOf(PanelPickerScreen.class, game.screen());
        assertFalse(game.shows("Quick Radial"));
        game.click("New Page");
        assertInstanceOf(EditorScreen.class, game.screen());
        PanelData page = game.saved().active().panels.get(1);
        assertEquals(page.id, game.saved().active().panels.get(2).slots.get(0).subPanelId);

        game.click("+ Add action");
        game.click("Add a submenu...");
        game.click("+ Create a new empty submenu");
        List<PanelData> panels = game.saved().active().panels;
        assertEquals("Submenu", panels.get(3).name);
        assertEquals(panels.get(3).id, panels.get(2).slots.get(1).subPanelId);
        assertTrue(game.shows("Submenu") && game.screen() instanceof EditorScreen);

        // Fourteen live panels bring the list to 4 + 14 = 18, enough to scroll the picker.
        List<PanelData> live = Lorvonor.INSTANCE.profile().panels;
        for (int i = 0; i < 14; i++) live.add(new PanelData("more" + i, "More " + i, PanelStyle.GRID, PanelType.CUSTOM));
        game.click("+ Add action");
        game.click("Add a submenu...");
        // After scrolling down 2, y = 20 is the header, over the scrolled create row; the click
        // must neither add a panel nor leave the picker.
        game.mc.mouseHandler.onScroll(0, -2);
        game.clickAt(600, 20, LEFT);
        assertEquals(18, live.size(), "the create row scrolled under the header is not clicked");
        assertInstanceOf(PanelPickerScreen.class, game.screen());
    }
}
