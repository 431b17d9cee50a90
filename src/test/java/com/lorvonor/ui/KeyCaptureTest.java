/*
 * Covers the key capture screen reached from a panel's key button, and the Conflicts queries that
 * name what already sits on a key. The first test goes through the UI and reads openKey from the
 * saved radial; the second calls Conflicts directly on the live profile.
 */
package com.lorvonor.ui;

import com.lorvonor.Game;
import com.lorvonor.core.Conflicts;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.model.PanelData;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J13: capturing a key; and the conflict rules it rests on. */
class KeyCaptureTest {

    private static PanelData radial(Game game) { return game.saved().active().radialPanel(); }

    @Test
    void theNextKeyOrButtonIsTakenDeleteUnbindsEscCancelsAndConflictsAsk() {
        Game game = Game.manager();
        // The key button beside Quick Radial is labelled with its key, R.
        game.clickBeside("Quick Radial", "R");
        assertInstanceOf(KeyCaptureScreen.class, game.screen());
        game.key(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(ManagerScreen.class, game.screen());
        assertEquals("key.keyboard.r", radial(game).openKey);

        game.clickBeside("Quick Radial", "R");
        // Delete leaves openKey null, and the button then reads "Bind key".
        game.key(GLFW.GLFW_KEY_DELETE);
        assertNull(radial(game).openKey);

        game.click("Bind key");
        game.key(GLFW.GLFW_KEY_SPACE);
        // Space is Jump's key, so capture asks instead of binding; another key pressed while it
        // asks leaves the capture screen up.
        game.find("Space is already in use");
        game.find("- Jump");
        game.key(GLFW.GLFW_KEY_K);
        assertInstanceOf(KeyCaptureScreen.class, game.screen());
        game.click("Pick another");
        game.key(GLFW.GLFW_KEY_SPACE);
        game.click("Bind anyway");
        assertEquals("key.keyboard.space", radial(game).openKey);

        // The "!" marks the bound key as clashing; a mouse button is saved as "key.mouse.4".
        game.click("! Space");
        game.clickAt(300, 300, GLFW.GLFW_MOUSE_BUTTON_4);
        assertEquals("key.mouse.4", radial(game).openKey);
    }

    @Test
    void conflictsNamePanelsAndMappingsOnTheKeyButNotTheExcludedOnes() {
        Game game = Game.start().play();
        PanelData other = new PanelData("o", "Other", null, null);
        other.openKey = "key.keyboard.r";
        Lorvonor.INSTANCE.profile().panels.add(other);
        PanelData radial = Lorvonor.INSTANCE.profile().radialPanel();
        // The panel argument is left out of the result, so Quick Radial does not clash with
        // itself; null leaves nothing out.
        assertEquals(List.of("Lorvonor panel: Other"), Conflicts.forKey("key.keyboard.r", radial));
        assertEquals(List.of("Lorvonor panel: Quick Radial", "Lorvonor panel: Other"), Conflicts.forKey("key.keyboard.r", null));
        assertEquals(List.of("Jump"), Conflicts.forKey("key.keyboard.space", null));
        // Extra arguments name mappings to skip; an unbound or unknown key gives no conflicts.
        assertTrue(Conflicts.forKey("key.keyboard.space", null, "key.jump").isEmpty(), "the action being rebound");
        assertTrue(Conflicts.forKey("key.keyboard.unknown", null).isEmpty(), "unbound never clashes");
        assertTrue(Conflicts.forKey("no.such.key", null).isEmpty());
        assertTrue(Conflicts.any("key.mouse.left", null, null));
    }
}
