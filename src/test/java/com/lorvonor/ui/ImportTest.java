/*
 * Drives the mod import screens: ticking whole mods and importing them as separate or combined
 * panels, and opening one mod to tick single controls. Assertions read the saved profile for panel
 * names, slot counts and hidden slots, and the key mappings for which keys were freed.
 */
package com.lorvonor.ui;

import com.lorvonor.Game;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.ProfileData;
import com.lorvonor.model.SlotData;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J6-J7: importing whole mods, and chosen controls of one. */
class ImportTest {

    private static Game openImport() {
        Game game = Game.manager();
        game.click("+ Add a mod");
        assertInstanceOf(ModPickerScreen.class, game.screen());
        return game;
    }

    @Test
    void tickedModsBecomeSeparateOrCombinedPanels() {
        Game game = openImport();
        assertTrue(game.shows("Movement") && game.shows("malilib") && game.shows("7 controls"));
        game.click("Select all");
        assertTrue(game.shows("7 selected"));
        game.click("Clear");
        game.click("Movement");
        game.click("Miscellaneous");
        // Each ticked mod becomes its own panel after Quick Radial; controls without a key come in
        // hidden and bound ones have their keys freed.
        game.click("Separate panels");
        assertInstanceOf(ManagerScreen.class, game.screen());
        ProfileData saved = game.saved().active();
        assertEquals(List.of("Quick Radial", "Movement", "Miscellaneous"), saved.panels.stream().map(p -> p.name).toList());
        assertEquals(7, saved.panels.get(1).slots.size());
        PanelData misc = saved.panels.get(2);
        assertEquals(List.of("key.smoothCamera", "key.spectatorOutlines"),
                misc.slots.stream().filter(s -> s.hidden).map(s -> s.actionId).toList());
        assertTrue(game.mapping("key.jump").isUnbound());

        game.click("+ Add a mod");
        // Focuses the search field; "inv" hides Movement, and three backspaces clear it so
        // Miscellaneous can be ticked too.
        game.clickAt(30, 48, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.type("inv");
        assertFalse(game.shows("Movement"));
        game.click("Inventory");
        game.backspace(3);
        game.click("Miscellaneous");
        // This click turns key freeing off: Drop keeps Q afterwards.
        game.click("Free the original keys");
        game.click("Combine into one panel");
        assertInstanceOf(EditorScreen.class, game.screen());
        PanelData both = game.saved().active().panels.get(3);
        assertEquals("Inventory + Miscellaneous", both.name);
        assertEquals(18, both.slots.size());
        // The 6 hidden are Miscellaneous's 2 unbound controls plus its 4 keys freed by the first
        // import, which are now unbound.
        assertEquals(6, both.slots.stream().filter(s -> s.hidden).count(), "unbound, with the 4 keys freed above");
        assertEquals("key.keyboard.q", game.mapping("key.drop").saveString());
    }

    @Test
    void doubleClickingAModPicksSingleControlsToImport() {
        Game game = openImport();
        var row = game.find("Miscellaneous");
        // Two clicks on the same row act as a double click and open the per-control screen.
        game.clickAt(row.x() + 5, row.y() + 4, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.clickAt(row.x() + 5, row.y() + 4, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertInstanceOf(ModDetailScreen.class, game.screen());
        assertTrue(game.shows("4 / 6 selected"), "unbound vanilla controls start unticked");
        // All / None ticks all six the first time and none the second, so only Take Screenshot is
        // imported.
        game.click("All / None");
        assertTrue(game.shows("6 / 6 selected"));
        game.click("All / None");
        game.click("Take Screenshot");
        game.click("Import 1 as a panel");
        assertInstanceOf(EditorScreen.class, game.screen());
        List<SlotData> slots = game.saved().active().panels.get(1).slots;
        assertEquals(List.of("key.screenshot"), slots.stream().map(s -> s.actionId).toList());
        assertTrue(game.mapping("key.screenshot").isUnbound());
    }
}
