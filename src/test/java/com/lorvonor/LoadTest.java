/*
 * Checks that starting the game registers the mod's providers, open key and screen buttons, and
 * that the first played tick writes the config file. It then checks ConfigStore's load, replace,
 * export and import rules against files on disk. Each test begins with a fresh Game, whose
 * constructor clears Lorvonor.INSTANCE.config, so no test sees another's loaded config.
 */
package com.lorvonor;

import com.lorvonor.api.ActionProvider;
import com.lorvonor.api.LorvonorApi;
import com.lorvonor.core.ConfigStore;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.ProfileData;
import com.lorvonor.model.RootConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J1: loading the mod; and the config file rules it rests on. */
class LoadTest {

    @Test
    void loadingRegistersEverythingAndTheFirstTickWritesTheDefaultConfig() {
        Game game = Game.start();
        // Other tests' providers outlive their game in this process, after these three.
        assertEquals(List.of("vanilla", "malilib", "modmenu"),
                LorvonorApi.providers().stream().map(ActionProvider::id).toList().subList(0, 3));
        KeyMapping open = game.mapping("key.lorvonor.open");
        // The default open key is B, the key that Game.manager presses to open the manager.
        assertEquals("key.keyboard.b", open.saveString());
        assertEquals("Lorvonor", open.getCategory().label().getString());
        assertTrue(game.shows("Lorvonor"), "title screen button");

        Path file = game.dir.resolve("config/lorvonor/config.json");
        // No config file exists before the first tick. After play() the saved file holds the
        // default profile "Default", whose radial panel "Quick Radial" opens while R is held.
        assertFalse(Files.exists(file));
        game.play();
        PanelData radial = game.saved().active().radialPanel();
        assertEquals("Default", game.saved().active().name);
        assertEquals("Quick Radial", radial.name);
        assertEquals("key.keyboard.r", radial.openKey);
        assertTrue(radial.holdToOpen);

        // Escape during play gives the PauseScreen. The title, pause and key binds screens each
        // draw a "Lorvonor" text.
        game.key(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(PauseScreen.class, game.screen());
        assertTrue(game.shows("Lorvonor"), "pause screen button");
        game.click("Key Binds...");
        assertInstanceOf(KeyBindsScreen.class, game.screen());
        assertTrue(game.shows("Lorvonor"), "key binds screen button");
    }

    @Test
    void anExistingConfigIsLoadedAndAMalformedOneIsReplacedByTheDefault() throws Exception {
        // Both activeProfile and the first profile's name are set to "Mine" so the active lookup
        // still finds the profile. Restarting in the same directory then loads it instead of
        // writing the default.
        Game game = Game.start().play();
        RootConfig cfg = game.saved();
        cfg.activeProfile = "Mine";
        cfg.profiles.get(0).name = "Mine";
        ConfigStore.save(cfg);
        assertEquals("Mine", game.restart().play().saved().active().name);

        Path file = ConfigStore.configFile();
        // After restart and play the name is "Default" again, so the unreadable file was replaced
        // rather than kept.
        Files.writeString(file, "{ not json");
        assertEquals("Default", game.restart().play().saved().active().name);
    }

    @Test
    void loadRefusesMissingMalformedAndProfilelessFiles() throws Exception {
        // The game is started but not played, so no tick has written a config yet and the first
        // load sees a missing file.
        Game.start();
        Path file = ConfigStore.configFile();
        assertNull(ConfigStore.load(), "missing");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "[1, 2");
        assertNull(ConfigStore.load(), "malformed");
        // An empty file and a file with an empty profiles list both load as null, the same as a
        // missing or malformed file.
        Files.writeString(file, "");
        assertNull(ConfigStore.load(), "empty");
        Files.writeString(file, "{\"activeProfile\": \"Default\", \"profiles\": []}");
        assertNull(ConfigStore.load(), "no profiles");
    }

    @Test
    void exportNamesAreMadeSafeAndAnExportImportsAsACopy() throws Exception {
        Game.start();
        // "My Profile!" is saved as My_Profile_.json, with the space and the "!" each replaced by
        // "_". A profile with no name is saved as profile.json. The names are sorted so the
        // assertion does not depend on listing order.
        ProfileData p = new ProfileData("My Profile!");
        p.panels.add(new PanelData("a", "Tools", null, null));
        ConfigStore.exportProfile(p);
        ProfileData nameless = new ProfileData();
        ConfigStore.exportProfile(nameless);
        List<String> names = ConfigStore.listExports().stream().map(f -> f.getFileName().toString()).sorted().toList();
        assertEquals(List.of("My_Profile_.json", "profile.json"), names);

        // Importing restores the name unchanged, so only the file name is made safe.
        ProfileData back = ConfigStore.importProfile(ConfigStore.exportsDir().resolve("My_Profile_.json"));
        assertEquals("My Profile!", back.name);
        assertEquals("Tools", back.panels.get(0).name);
        // Renaming the copy's panel leaves the original's panel as "Tools", so the copy does not
        // share panel objects with the original.
        ProfileData clone = ConfigStore.copyProfile(p);
        clone.panels.get(0).name = "Changed";
        assertEquals("Tools", p.panels.get(0).name);
    }
}
