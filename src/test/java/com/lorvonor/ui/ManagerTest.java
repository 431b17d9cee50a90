/*
 * Walks through reaching the manager from in game and from the title screen, the first-run
 * tutorial, the Panels tab and the Keybinds tab. Each test drives clicks and keys through the Game
 * harness, then checks the screen type, drawn text, the saved config and the vanilla key mappings.
 */
package com.lorvonor.ui;

import com.lorvonor.Game;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.SlotData;

import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J2-J5: opening Lorvonor, the tutorial, the Panels tab and the Keybinds tab. */
class ManagerTest {

    @Test
    void bOpensTheTutorialFirstThenTheManagerAndEscReturns() {
        Game game = Game.start().play();
        // B opens its screen only on the next tick, and the first time that screen is the
        // tutorial.
        game.key(GLFW.GLFW_KEY_B);
        game.tick();
        assertInstanceOf(TutorialScreen.class, game.screen());
        game.key(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(ManagerScreen.class, game.screen());
        game.key(GLFW.GLFW_KEY_ESCAPE);
        assertNull(game.screen());
        game.key(GLFW.GLFW_KEY_B);
        game.tick();
        assertInstanceOf(ManagerScreen.class, game.screen());

        // The first Esc closes the manager and the second opens the pause menu for Quit to Title;
        // a manager opened from the title returns there on Esc.
        game.key(GLFW.GLFW_KEY_ESCAPE);
        game.key(GLFW.GLFW_KEY_ESCAPE);
        game.click("Quit to Title");
        game.click("Lorvonor");
        assertInstanceOf(ManagerScreen.class, game.screen());
        game.key(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(TitleScreen.class, game.screen());
    }

    @Test
    void theTutorialStepsThroughAndLinksToTheRealScreens() {
        // Without play() the game stays at the title screen, whose Lorvonor button opens the
        // tutorial.
        Game game = Game.start();
        game.click("Lorvonor");
        assertTrue(game.shows("Welcome to Lorvonor"));
        game.click("Next >");
        game.click("Open radial setup");
        assertInstanceOf(RadialEditorScreen.class, game.screen());
        game.click("Done");
        assertTrue(game.shows("Step 1 - Set up your radial"));
        game.click("Next >");
        game.click("Open mod import");
        assertInstanceOf(ModPickerScreen.class, game.screen());
        // After Open mod import and < Back, two Nexts and one Back leave the tutorial on step 3.
        game.click("< Back");
        game.click("Next >");
        game.click("Next >");
        game.click("< Back");
        assertTrue(game.shows("Step 3 - Give it a key"));
        game.click("Next >");
        game.click("Finish");
        assertInstanceOf(ManagerScreen.class, game.screen());
        assertTrue(game.saved().tutorialDone);
    }

    @Test
    void panelsAreCreatedBoundOpenedAndDeletedWithTheirKeysRestored() {
        Game game = Game.manager();
        assertTrue(game.shows("Lorvonor is empty - that's on purpose."));
        game.click("Import your mods");
        assertInstanceOf(ModPickerScreen.class, game.screen());
        game.key(GLFW.GLFW_KEY_ESCAPE);

        game.click("+ New panel");
        assertInstanceOf(EditorScreen.class, game.screen());
        game.key(GLFW.GLFW_KEY_ESCAPE);
        PanelData panel = game.saved().active().panels.get(1);
        assertEquals("New Panel", panel.name);
        assertTrue(game.shows("GRID  0 actions"));
        game.click("Bind key");
        game.key(GLFW.GLFW_KEY_G);
        assertEquals("key.keyboard.g", game.saved().active().panels.get(1).openKey);
        // Once bound, the key button shows the key name and clicking it reopens capture.
        game.click("G");
        assertInstanceOf(KeyCaptureScreen.class, game.screen());
        game.key(GLFW.GLFW_KEY_ESCAPE);

        game.click("+ New page");
        game.key(GLFW.GLFW_KEY_ESCAPE);
        // A page counts as a panel, so the total is Quick Radial, the panel and the page.
        assertEquals(3, game.saved().active().panels.size());

        // Adds a slot to the live profile and frees its key directly; a frame must be drawn before
        // the "1 key freed" count shows.
        PanelData live = Lorvonor.INSTANCE.profile().panels.get(1);
        SlotData jump = SlotData.action("vanilla", "key.jump", "Jump");
        live.slots.add(jump);
        Lorvonor.INSTANCE.applyKeyFreeing(jump);
        game.frame();
        assertTrue(game.shows("1 key freed"));
        game.clickBeside("New Panel", "Open");
        assertInstanceOf(PanelScreen.class, game.screen());
        game.key(GLFW.GLFW_KEY_ESCAPE);

        // Deleting from the right-click menu asks first, then gives Space back to Jump and the
        // freed count goes.
        game.rightClick("New Panel");
        game.click("Delete panel");
        game.click("Delete");
        assertEquals(2, game.saved().active().panels.size());
        assertEquals("key.keyboard.space", game.mapping("key.jump").saveString());
        assertFalse(game.shows("1 key freed"));
    }

    @Test
    void theKeybindsTabSearchesFiltersRebindsUnbindsAndAdds() {
        Game game = Game.manager();
        game.click("Keybinds");
        assertTrue(game.shows("Walk Forwards"));
        // Focuses the search box. Text can name a control, "key:" a bound key, "mod:" a mod, or be
        // "unbound"; each backspace count below is the length of the text typed before it.
        game.clickAt(30, 50, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.type("coord");
        assertTrue(game.shows("showCoordinates"));
        assertFalse(game.shows("Walk Forwards"));
        game.backspace(5);
        game.type("key:space");
        assertTrue(game.shows("Jump"));
        assertFalse(game.shows("Sneak"));
        game.click("Space");
        game.key(GLFW.GLFW_KEY_J);
        assertEquals("key.keyboard.j", game.mapping("key.jump").saveString());

        // Back from the capture the manager is built again, with an empty search.
        game.clickAt(30, 50, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.type("mod:lorvonor");
        assertTrue(game.shows("Open Lorvonor"));
        assertFalse(game.shows("Jump"));
        game.backspace(12);
        game.type("unbound");
        assertTrue(game.shows("Toggle Cinematic Camera"));
        assertFalse(game.shows("Sneak"));
        game.backspace(7);

        // No key and Has a key filter like the "unbound" search; All clears the filter.
        game.click("No key");
        assertTrue(game.shows("Toggle Cinematic Camera"));
        assertFalse(game.shows("Sneak"));
        game.click("Has a key");
        game.type("sneak");
        game.click("Unbind");
        assertTrue(game.mapping("key.sneak").isUnbound());

        game.click("All");
        game.backspace(5);
        game.type("jump");
        game.click("+ Add");
        // Adding from the Keybinds tab puts Jump into Quick Radial and frees its key.
        game.click("Add to Quick Radial");
        assertEquals("key.jump", game.saved().active().radialPanel().slots.get(0).actionId);
        assertTrue(game.mapping("key.jump").isUnbound());
        assertTrue(game.shows("1 key freed"));
        // In my panels keeps only controls on a panel, so with the search cleared Jump shows and
        // Sneak does not.
        game.click("In my panels");
        game.backspace(4);
        assertTrue(game.shows("Jump"));
        assertFalse(game.shows("Sneak"));
    }
}
