/*
 * Checks a panel in game: opening on its key, firing slots, hidden slots, context menus, submenus,
 * the fuzzy action search, stored toggles and when a fired vanilla press reaches the game. Each
 * test builds the same panels through tools() and opens Tools with G through the Game harness.
 */
package com.lorvonor.ui;

import com.lorvonor.Game;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.PanelStyle;
import com.lorvonor.model.PanelType;
import com.lorvonor.model.SlotData;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J10, J12, J19, J20: using a panel in game, picking an action, toggles and vanilla presses. */
class PanelTest {

    /** A panel "Tools" on G with Jump, an unused Sneak and a submenu to "Page". */
    static PanelData tools(Game game) {
        // The page is built first but added after Tools; the submenu slot refers to it by the id
        // "page".
        PanelData page = new PanelData("page", "Page", PanelStyle.GRID, PanelType.PAGE);
        page.slots.add(SlotData.action("vanilla", "key.drop", "Drop"));
        PanelData tools = new PanelData("tools", "Tools", PanelStyle.GRID, PanelType.CUSTOM);
        tools.openKey = "key.keyboard.g";
        tools.slots.add(SlotData.action("vanilla", "key.jump", "Jump"));
        SlotData sneak = SlotData.action("vanilla", "key.sneak", "Sneak");
        sneak.hidden = true;
        tools.slots.add(sneak);
        tools.slots.add(SlotData.submenu("page", "Page"));
        // save() writes both, so saved() can read them back; tests keep the returned live object
        // to change it directly.
        Lorvonor.INSTANCE.profile().panels.add(tools);
        Lorvonor.INSTANCE.profile().panels.add(page);
        Lorvonor.INSTANCE.save();
        return tools;
    }

    @Test
    void aPanelOpensOnItsKeyFiresSlotsAndClosesOnReleaseWhenHeld() {
        Game game = Game.start().play();
        PanelData tools = tools(game);
        // The panel opens on the tick after G is held, and releasing G keeps it open unless
        // holdToOpen is set.
        game.holdKey("g", GLFW.GLFW_KEY_G);
        game.tick();
        PanelScreen panel = assertInstanceOf(PanelScreen.class, game.screen());
        game.releaseKey("g", GLFW.GLFW_KEY_G);
        assertSame(panel, game.screen(), "a press-to-open panel stays open");

        assertFalse(game.shows("Sneak"));
        // The "(1)" counts the one hidden slot, Sneak.
        game.click("Show unused (1)");
        assertTrue(game.shows("Sneak") && game.shows("Hide unused (1)"));
        game.click("Jump");
        assertTrue(game.mapping("key.jump").isDown());
        // Right-click on a slot offers toggle options and on empty space at (900, 400) adding
        // options; a left click at (900, 500) closes each menu.
        game.rightClick("Jump");
        game.find("Fix toggle state");
        game.find("Toggle: Auto");
        game.clickAt(900, 500, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.clickAt(900, 400, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        game.find("Add action...");
        game.find("Add submenu...");
        game.clickAt(900, 500, GLFW.GLFW_MOUSE_BUTTON_LEFT);

        var jump = game.find("Jump");
        // Holding the middle button on Jump through the 1.1 second sleep, then drawing a frame,
        // sets its stored toggle state to on.
        game.holdButton(jump.x(), jump.y(), 2, GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        Game.sleep(1100);
        game.frame();
        game.releaseButton(2, GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        assertEquals(true, game.saved().active().toggleStates.get("vanilla:key.jump"), "middle-hold fixed the toggle");

        game.click("> Page");
        assertTrue(game.shows("Drop"));
        game.click("< Back");
        assertSame(panel, game.screen());
        game.click("Edit");
        assertInstanceOf(EditorScreen.class, game.screen());
        game.key(GLFW.GLFW_KEY_ESCAPE);
        game.key(GLFW.GLFW_KEY_ESCAPE);
        assertNull(game.screen());

        // Changes the live panel directly; a minimal panel still draws its title.
        tools.holdToOpen = true;
        tools.minimal = true;
        game.holdKey("g", GLFW.GLFW_KEY_G);
        game.tick();
        assertInstanceOf(PanelScreen.class, game.screen());
        assertTrue(game.shows("Tools"));
        game.releaseKey("g", GLFW.GLFW_KEY_G);
        assertNull(game.screen(), "a hold-to-open panel closes on release");

        game.holdKey("g", GLFW.GLFW_KEY_G);
        game.tick();
        game.click("Jump");
        assertNull(game.screen(), "a hold-to-open panel closes after firing");
        game.releaseKey("g", GLFW.GLFW_KEY_G);
    }

    @Test
    void theActionPickerSearchesFuzzilyAndHandsThePickBack() {
        Game game = Game.start().play();
        PanelData tools = tools(game);
        game.tapHeld("g", GLFW.GLFW_KEY_G);
        // Right-clicking empty space in the open panel leads to the action search.
        game.clickAt(900, 400, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        game.click("Add action...");
        assertInstanceOf(SearchScreen.class, game.screen());
        assertTrue(game.shows("Movement") && game.shows("[Space]"));
        game.type("jmp");
        // The fuzzy "jmp" still finds Jump and puts it in the top rows, above y = 70.
        assertTrue(game.find("Jump").y() < 70, "best match first");
        assertFalse(game.shows("Sneak"));
        game.click("Jump");
        assertInstanceOf(PanelScreen.class, game.screen());
        // The pick is appended to the live tools object as slot 3, after the three from tools().
        assertEquals(4, tools.slots.size());
        assertEquals("key.jump", game.saved().active().panel("tools").slots.get(3).actionId);
    }

    @Test
    void aToggleSlotWithoutRealStateFlipsItsStoredFlag() {
        Game game = Game.start().play();
        PanelData tools = tools(game);
        // With treatAsToggle forced on, each click flips the flag stored under "vanilla:key.jump".
        tools.slots.get(0).treatAsToggle = Boolean.TRUE;
        game.tapHeld("g", GLFW.GLFW_KEY_G);
        game.click("Jump");
        assertEquals(true, game.saved().active().toggleStates.get("vanilla:key.jump"));
        game.click("Jump");
        assertEquals(false, game.saved().active().toggleStates.get("vanilla:key.jump"));
    }

    @Test
    void aFiredVanillaActionIsHeldForTwoTicksAndTheGameSeesIt() {
        Game game = Game.start().play();
        tools(game);
        game.tapHeld("g", GLFW.GLFW_KEY_G);
        game.click("Jump");
        // Esc closes the panel; the game sees the press on the next tick, the key is down then,
        // and it is up one tick later.
        game.key(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(game.output().contains("[game] key.jump pressed"));
        game.tick();
        assertTrue(game.output().contains("[game] key.jump pressed"));
        assertTrue(game.mapping("key.jump").isDown());
        game.tick();
        assertFalse(game.mapping("key.jump").isDown());
    }
}
