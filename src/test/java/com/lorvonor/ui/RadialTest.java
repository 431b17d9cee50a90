/*
 * Drives a started game through the hold-R radial, whose panel gets jump, sneak and a submenu to
 * an added page. Each round holds R, ticks, picks a wedge by pointer, number key or click, and
 * releases. Results come from the current screen and the printed output, which builds up across
 * rounds.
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
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J11: the radial in game. */
class RadialTest {

    @Test
    void holdingRAimingAndReleasingFiresTheWedge() {
        Game game = Game.start().play();
        PanelData page = new PanelData("page", "Page", PanelStyle.GRID, PanelType.PAGE);
        Lorvonor.INSTANCE.profile().panels.add(page);
        PanelData radial = Lorvonor.INSTANCE.profile().radialPanel();
        radial.slots.add(SlotData.action("vanilla", "key.jump", "Jump"));
        radial.slots.add(SlotData.action("vanilla", "key.sneak", "Sneak"));
        radial.slots.add(SlotData.submenu("page", "Page"));

        game.holdKey("r", GLFW.GLFW_KEY_R);
        game.tick();
        assertInstanceOf(RadialScreen.class, game.screen());
        // The pointer at (480, 170) is on the jump wedge, so releasing R there fires key.jump and
        // closes the radial.
        game.moveTo(480, 170);
        game.find("click / release");
        game.releaseKey("r", GLFW.GLFW_KEY_R);
        assertNull(game.screen());
        assertTrue(game.output().contains("[game] key.jump pressed"));

        game.holdKey("r", GLFW.GLFW_KEY_R);
        game.tick();
        // (485, 275) is the radial's centre, where a release closes it without firing anything.
        game.moveTo(485, 275);
        game.releaseKey("r", GLFW.GLFW_KEY_R);
        assertNull(game.screen(), "released in the centre");
        game.holdKey("r", GLFW.GLFW_KEY_R);
        game.tick();
        game.key(GLFW.GLFW_KEY_2);
        assertNull(game.screen());
        game.releaseKey("r", GLFW.GLFW_KEY_R);
        assertTrue(game.output().contains("[game] key.sneak pressed"));
        // With limit -1 trailing empty parts are kept, so pieces minus one counts every match,
        // even one at the very end.
        assertEquals(1, game.output().split("key.sneak pressed", -1).length - 1, "the centre release fired nothing");

        game.holdKey("r", GLFW.GLFW_KEY_R);
        game.tick();
        game.clickAt(390, 322, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        PanelScreen sub = assertInstanceOf(PanelScreen.class, game.screen());
        game.releaseKey("r", GLFW.GLFW_KEY_R);
        assertEquals(sub, game.screen());
        assertFalse(game.output().contains("key.drop"));

        game.key(GLFW.GLFW_KEY_ESCAPE);
        // Swapping pos puts sneak on the first wedge and jump on the second, so key 1 now fires
        // sneak and its count rises to two.
        radial.slots.get(0).pos = 1;
        radial.slots.get(1).pos = 0;
        game.holdKey("r", GLFW.GLFW_KEY_R);
        game.tick();
        game.key(GLFW.GLFW_KEY_1);
        game.releaseKey("r", GLFW.GLFW_KEY_R);
        assertEquals(2, game.output().split("key.sneak pressed", -1).length - 1, "1 fires the slot the editor put on the first wedge");
    }
}
