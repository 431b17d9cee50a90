/*
 * Tests the Lorvonor singleton's key freeing, toggle state and press pumping. Some steps go
 * through manager clicks; others call its methods directly on the active profile of a started
 * game. Freeing records the mapping's original key in the profile's replacedKeys under
 * "provider:id" and unbinds the mapping. Restoring rebinds the key and removes the entry. A jump
 * counts only when the game prints its jump line.
 */
package com.lorvonor.core;

import com.lorvonor.Game;
import com.lorvonor.api.ActionState;
import com.lorvonor.api.BindableAction;
import com.lorvonor.model.ProfileData;
import com.lorvonor.model.SlotData;

import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J18: freed keys stay freed; and the freeing, toggle and press rules the jobs rest on. */
class LorvonorTest {

    /**
     * Reads only what was printed since this Game started, because the constructor resets the
     * captured output, so a jump in an earlier game is not counted.
     */
    private static boolean jumped(Game game) {
        return game.output().contains("[game] key.jump pressed");
    }

    @Test
    void aFreedKeyNoLongerReachesTheGameAndStaysFreedAfterARestart() {
        // A left click at (30, 50), typing "jump", "+ Add" and "Add to Quick Radial" place the
        // jump action on the radial. Placing it frees Space, which is recorded as the original
        // key.
        Game game = Game.manager();
        game.click("Keybinds");
        game.clickAt(30, 50, 0);
        game.type("jump");
        game.click("+ Add");
        game.click("Add to Quick Radial");
        assertEquals("key.keyboard.space", game.saved().active().replacedKeys.get("vanilla:key.jump"));
        game.key(GLFW.GLFW_KEY_ESCAPE);
        // Escape closes the manager so Space goes to the game. The tick handles it, and no jump
        // line appears.
        game.key(GLFW.GLFW_KEY_SPACE);
        game.tick();
        assertFalse(jumped(game));

        // After a restart the jump mapping is already unbound, so the freed state comes back from
        // the saved config.
        game = game.restart().play();
        assertTrue(game.mapping("key.jump").isUnbound());
        game.key(GLFW.GLFW_KEY_SPACE);
        game.tick();
        assertFalse(jumped(game));

        game.key(GLFW.GLFW_KEY_B);
        game.tick();
        game.click("Quick Radial");
        // In the Quick Radial editor, a right click at (480, 176) followed by "Key: Replaced"
        // empties replacedKeys. Two Escapes return to play, and Space jumps again.
        game.clickAt(480, 176, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        game.click("Key: Replaced");
        assertTrue(game.saved().active().replacedKeys.isEmpty());
        game.key(GLFW.GLFW_KEY_ESCAPE);
        game.key(GLFW.GLFW_KEY_ESCAPE);
        game.key(GLFW.GLFW_KEY_SPACE);
        game.tick();
        assertTrue(jumped(game), "Keep both gave the key back");
    }

    @Test
    void freeingSkipsKeptAndAlreadyFreedKeysAndRestoringGivesTheOriginalBack() {
        Game game = Game.start().play();
        ProfileData p = Lorvonor.INSTANCE.profile();
        SlotData kept = SlotData.action("vanilla", "key.sneak", "Sneak");
        // With keepDirectKey set, freeing leaves the sneak mapping bound, and restoring it later
        // leaves left shift in place.
        kept.keepDirectKey = true;
        Lorvonor.INSTANCE.applyKeyFreeing(kept);
        assertFalse(game.mapping("key.sneak").isUnbound());

        SlotData jump = SlotData.action("vanilla", "key.jump", "Jump");
        Lorvonor.INSTANCE.applyKeyFreeing(jump);
        // Freeing the same action twice keeps "key.keyboard.space" as the recorded original, not
        // the already-unbound state.
        Lorvonor.INSTANCE.applyKeyFreeing(jump);
        assertEquals("key.keyboard.space", p.replacedKeys.get("vanilla:key.jump"), "a second free keeps the original");
        // freedCount stays at 1 because neither the malilib hotkey nor key.smoothCamera has a
        // bound key that can be freed.
        Lorvonor.INSTANCE.applyKeyFreeing(SlotData.action("malilib", "malilib:openConfigGui", "x"));
        assertEquals(1, Lorvonor.INSTANCE.freedCount(), "a hotkey with no freeable key");
        Lorvonor.INSTANCE.applyKeyFreeing(SlotData.action("vanilla", "key.smoothCamera", "x"));
        assertEquals(1, Lorvonor.INSTANCE.freedCount(), "a mapping with no key");

        Lorvonor.INSTANCE.restoreKey(jump);
        assertEquals("key.keyboard.space", game.mapping("key.jump").saveString());
        assertTrue(p.replacedKeys.isEmpty());
        Lorvonor.INSTANCE.restoreKey(kept);
        assertEquals("key.keyboard.left.shift", game.mapping("key.sneak").saveString(), "never freed: left alone");

        // Switching to a profile name that does not exist leaves "Default" active.
        Lorvonor.INSTANCE.switchProfile("Nope");
        assertEquals("Default", Lorvonor.INSTANCE.profile().name);
    }

    @Test
    void onlyTogglesWithoutRealStateKeepAStoredFlag() {
        Game.start().play();
        ProfileData p = Lorvonor.INSTANCE.profile();
        SlotData plain = SlotData.action("vanilla", "key.jump", "Jump");
        // Firing a plain action stores no flag, and its display state is null, so the slot shows
        // no state dot.
        Lorvonor.INSTANCE.fire(plain);
        assertTrue(p.toggleStates.isEmpty(), "not a toggle");
        assertNull(Lorvonor.INSTANCE.displayState(plain, Lorvonor.INSTANCE.resolve(plain)));

        SlotData real = SlotData.action("malilib", "malilib:showCoordinates", "showCoordinates");
        BindableAction hotkey = Lorvonor.INSTANCE.resolve(real);
        // A malilib boolean hotkey keeps its real state: firing turns it ON and the display shows
        // true, yet toggleStates stays empty. treatAsToggle FALSE makes it a trigger with no
        // display state.
        Lorvonor.INSTANCE.fire(real);
        assertTrue(p.toggleStates.isEmpty(), "real state is read, not stored");
        assertEquals(ActionState.ON, hotkey.readState());
        assertEquals(true, Lorvonor.INSTANCE.displayState(real, hotkey));
        real.treatAsToggle = Boolean.FALSE;
        assertNull(Lorvonor.INSTANCE.displayState(real, hotkey), "forced to a trigger");

        // With treatAsToggle TRUE, a plain action uses the stored flag. desyncFlip sets it to true
        // without firing, and fire then flips it to false.
        plain.treatAsToggle = Boolean.TRUE;
        Lorvonor.INSTANCE.desyncFlip(plain);
        assertEquals(true, Lorvonor.INSTANCE.displayState(plain, Lorvonor.INSTANCE.resolve(plain)));
        Lorvonor.INSTANCE.fire(plain);
        assertEquals(false, p.toggleStates.get("vanilla:key.jump"));
    }

    @Test
    void overlappingPressesKeepTheLongerHold() {
        // Two overlapping presses each count a click, so clickCount is 2, and the longer hold
        // wins. The key is still down after two PressPump ticks and is up after the third.
        Game game = Game.start().play();
        KeyMapping jump = game.mapping("key.jump");
        PressPump.press(jump, 3);
        PressPump.press(jump, 1);
        assertEquals(2, jump.clickCount);
        PressPump.tick();
        PressPump.tick();
        assertTrue(jump.isDown());
        PressPump.tick();
        assertFalse(jump.isDown());
    }
}
