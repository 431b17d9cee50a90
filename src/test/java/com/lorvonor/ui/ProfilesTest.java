/*
 * Covers the Profiles tab (new, switch, copy, export, import, delete, scrolling) and the Look tab,
 * checking the saved config, the exports directory, the key mappings and the live Theme. Key
 * freeing follows the active profile: switching away gives keys back and switching back frees them
 * again.
 */
package com.lorvonor.ui;

import com.lorvonor.Game;
import com.lorvonor.core.ConfigStore;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.model.ProfileData;
import com.lorvonor.model.RootConfig;
import com.lorvonor.model.SlotData;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J14-J15: profiles and appearance. */
class ProfilesTest {

    private static List<String> names(Game game) {
        return game.saved().profiles.stream().map(p -> p.name).toList();
    }

    @Test
    void profilesAreCreatedSwitchedCopiedExportedImportedAndDeleted() {
        Game game = Game.manager();
        // Puts Jump on Default's radial and frees Space, so switching profiles has a key to give
        // back and take again.
        SlotData jump = SlotData.action("vanilla", "key.jump", "Jump");
        Lorvonor.INSTANCE.profile().radialPanel().slots.add(jump);
        Lorvonor.INSTANCE.applyKeyFreeing(jump);
        game.click("Profiles");
        game.click("+ New blank profile");
        assertEquals(List.of("Default", "Profile"), names(game));

        // Rows show the name and panel count; clicking one makes it active.
        game.click("Profile   (1 panels)");
        assertEquals("Profile", game.saved().activeProfile);
        assertEquals("key.keyboard.space", game.mapping("key.jump").saveString(), "the old profile's key is back");
        game.click("Default   (1 panels)");
        assertTrue(game.mapping("key.jump").isUnbound(), "the new profile's key is freed");

        game.clickBeside("Default   (1 panels)", "Copy");
        // Export writes Default.json, and its "+" row imports it as "Default 2" because "Default"
        // is taken; the import keeps Jump on its radial.
        game.clickBeside("Default   (1 panels)", "Export");
        assertTrue(Files.exists(ConfigStore.exportsDir().resolve("Default.json")));
        game.click("+ Default.json");
        assertEquals(List.of("Default", "Profile", "Default copy", "Default 2"), names(game));
        assertEquals("key.jump", game.saved().profile("Default 2").radialPanel().slots.get(0).actionId);

        game.clickBeside("Default copy   (1 panels)", "Delete");
        assertInstanceOf(ConfirmScreen.class, game.screen());
        game.click("Delete");
        assertEquals(List.of("Default", "Profile", "Default 2"), names(game));
        assertTrue(game.mapping("key.jump").isUnbound(), "the active profile's key stays freed");

        // Twenty extra profiles make the list scroll; after scrolling down 4, a left click (button
        // 0) at y = 20 in the header must not select a row.
        for (int i = 0; i < 20; i++) Lorvonor.INSTANCE.config.profiles.add(new ProfileData("More " + i));
        game.frame();
        game.mc.mouseHandler.onScroll(0, -4);
        game.clickAt(300, 20, 0);
        assertEquals("Default", Lorvonor.INSTANCE.config.activeProfile, "a row scrolled under the header is not clicked");
    }

    @Test
    void appearanceChangesAreSavedAndFollowedAtOnce() {
        Game game = Game.manager();
        game.click("Look");
        game.click("Dark");
        // The Dark switch starts on; turning it off is saved and Theme.current() follows at once.
        assertFalse(game.saved().darkTheme);
        assertFalse(Theme.current().dark);
        // Accent swatches sit 22 pixels apart from x = 176, so 176 + 3 × 22 + 9 = 251 is inside
        // swatch 3.
        game.clickAt(176 + 3 * 22 + 9, 97, 0);
        assertEquals(3, game.saved().accent);
        assertEquals(Theme.ACCENTS[3], Theme.current().accent);
        // The font button, showing Default, moves on to "monocraft".
        game.click("Default");
        RootConfig saved = game.saved();
        assertEquals("monocraft", saved.uiFont);
        assertTrue(game.shows("Monocraft"));
    }
}
