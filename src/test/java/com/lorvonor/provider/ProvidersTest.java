/*
 * Tests three action sources: malilib hotkeys, Mod Menu config screens and a provider registered
 * by another mod. Their actions are placed in panels and fired through the UI. The tests also
 * check that providers or malilib handlers that throw, or have an unexpected shape, are dropped
 * without failing enumeration. tools() adds a custom grid panel on G directly to the active
 * profile. showCoordinates() reads the first option of the first tab of the first registered
 * malilib handler.
 */
package com.lorvonor.provider;

import com.lorvonor.Game;
import com.lorvonor.api.ActionProvider;
import com.lorvonor.api.BindableAction;
import com.lorvonor.api.LorvonorApi;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.PanelStyle;
import com.lorvonor.model.PanelType;
import com.lorvonor.model.SlotData;
import com.lorvonor.ui.PanelScreen;
import com.lorvonor.ui.RadialScreen;

import fi.dy.masa.malilib.config.ConfigManager;
import fi.dy.masa.malilib.config.ConfigTab;
import fi.dy.masa.malilib.config.IConfigHandler;
import fi.dy.masa.malilib.config.options.ConfigBooleanHotkeyed;
import fi.dy.masa.malilib.gui.ConfigScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J21-J23: malilib hotkeys, Mod Menu config screens, other mods' providers; and their error paths. */
class ProvidersTest {

    /** A panel "Tools" on G holding the given actions. */
    private static PanelData tools(String... actions) {
        // Each entry is split at its first colon, so "modmenu:config:malilib" gives provider
        // "modmenu" and id "config:malilib". The action is resolved first so the slot takes the
        // provider's label.
        PanelData tools = new PanelData("tools", "Tools", PanelStyle.GRID, PanelType.CUSTOM);
        tools.openKey = "key.keyboard.g";
        for (String a : actions) {
            int colon = a.indexOf(':');
            BindableAction action = LorvonorApi.resolve(a.substring(0, colon), a.substring(colon + 1));
            tools.slots.add(SlotData.action(action.providerId(), action.id(), action.label()));
        }
        Lorvonor.INSTANCE.profile().panels.add(tools);
        return tools;
    }

    private static boolean showCoordinates() {
        // Depends on the first registered handler's first option being the showCoordinates boolean
        // hotkey.
        ConfigTab tab = ConfigManager.getInstance().getConfigHandlers().get(0).getConfigTabs().get(0);
        return ((ConfigBooleanHotkeyed) tab.getConfigOptions().get(0)).getBooleanValue();
    }

    @Test
    void malilibHotkeysAreActionsThatFlipOrPress() {
        // B opens the manager, the tutorial is skipped, and a new panel gets two malilib actions
        // found by searching. It is panels.get(1) because index 0 holds the default radial. The
        // boolean hotkey is saved with treatAsToggle TRUE.
        Game game = Game.start().play();
        game.key(GLFW.GLFW_KEY_B);
        game.tick();
        game.click("Skip tutorial");
        game.click("+ New panel");
        game.click("+ Add action");
        game.click("Add an action...");
        game.type("malilib");
        game.click("showCoordinates");
        game.click("+ Add action");
        game.click("Add an action...");
        game.type("malilib");
        game.click("openConfigGui");
        assertEquals(Boolean.TRUE, game.saved().active().panels.get(1).slots.get(0).treatAsToggle);
        game.key(GLFW.GLFW_KEY_ESCAPE);
        // Escape leaves the editor, and the Open button on the "New Panel" row opens that panel.
        game.clickBeside("New Panel", "Open");

        // Clicking the toggle turns the malilib value on and the slot shows on. Clicking the
        // trigger only prints its press and leaves the value on.
        game.click("showCoordinates");
        assertTrue(showCoordinates());
        SlotData slot = Lorvonor.INSTANCE.profile().panels.get(1).slots.get(0);
        assertEquals(true, Lorvonor.INSTANCE.displayState(slot, Lorvonor.INSTANCE.resolve(slot)));
        game.click("openConfigGui");
        assertTrue(game.output().contains("[malilib] openConfigGui pressed"));
        assertTrue(showCoordinates());
    }

    @Test
    void aModsConfigScreenOpensOverAPanelTheRadialAndAHoldPanel() {
        Game game = Game.start().play();
        // Mod Menu offers exactly one action here, named after the malilib config screen.
        PanelData tools = tools("modmenu:config:malilib");
        assertEquals(List.of("MaLiLib config"), LorvonorApi.getProvider("modmenu").enumerate().stream().map(BindableAction::label).toList());
        // G is not hold-to-open here, so tapping it leaves the panel open. Escape from the config
        // screen returns to the same PanelScreen instance, not a new one.
        game.tapHeld("g", GLFW.GLFW_KEY_G);
        PanelScreen panel = assertInstanceOf(PanelScreen.class, game.screen());
        game.click("MaLiLib config");
        assertInstanceOf(ConfigScreen.class, game.screen());
        assertTrue(game.shows("Generic / showCoordinates = false"));
        game.key(GLFW.GLFW_KEY_ESCAPE);
        assertSame(panel, game.screen());
        game.key(GLFW.GLFW_KEY_ESCAPE);

        Lorvonor.INSTANCE.profile().radialPanel().slots.add(SlotData.action("modmenu", "config:malilib", "MaLiLib config"));
        // Pressing 1 while R is held opens the config screen from the radial. Releasing R
        // afterwards does not close it, and Escape returns to the same RadialScreen.
        game.holdKey("r", GLFW.GLFW_KEY_R);
        game.tick();
        RadialScreen radial = assertInstanceOf(RadialScreen.class, game.screen());
        game.key(GLFW.GLFW_KEY_1);
        assertInstanceOf(ConfigScreen.class, game.screen());
        game.releaseKey("r", GLFW.GLFW_KEY_R);
        game.key(GLFW.GLFW_KEY_ESCAPE);
        assertSame(radial, game.screen());
        game.key(GLFW.GLFW_KEY_ESCAPE);

        // With hold-to-open, the config entry is clicked while G is down. Releasing G still leaves
        // the config screen open.
        tools.holdToOpen = true;
        game.holdKey("g", GLFW.GLFW_KEY_G);
        game.tick();
        game.click("MaLiLib config");
        game.releaseKey("g", GLFW.GLFW_KEY_G);
        assertInstanceOf(ConfigScreen.class, game.screen());
    }

    /** Another mod's provider: one action that counts its fires. */
    static final class WaveProvider implements ActionProvider {
        /**
         * Each fire appends to fired, and setting broken makes enumerate throw.
         */
        final List<String> fired = new ArrayList<>();
        boolean broken;

        @Override public String id() { return "wave"; }
        @Override public String displayName() { return "Waving"; }
        @Override public boolean isAvailable() { return true; }

        @Override
        public List<BindableAction> enumerate() {
            if (broken) throw new IllegalStateException("broken");
            // A new action is built on every call, and it fires into the list of the provider
            // instance that built it.
            return List.of(new BindableAction() {
                @Override public String id() { return "hello"; }
                @Override public String providerId() { return "wave"; }
                @Override public String label() { return "Wave hello"; }
                @Override public String category() { return "Waving"; }
                @Override public void fire() { fired.add("hello"); }
            });
        }
    }

    @Test
    void anotherModsProviderIsListedPlacedAndFiredAndReplacedInPlace() {
        Game game = Game.start().play();
        WaveProvider wave = new WaveProvider();
        // The provider is registered before the manager opens so the Keybinds search can find
        // "wave". Firing slot 1 from the radial records one "hello".
        LorvonorApi.registerProvider(wave);
        game.key(GLFW.GLFW_KEY_B);
        game.tick();
        game.click("Skip tutorial");
        game.click("Keybinds");
        game.clickAt(30, 50, 0);
        game.type("wave");
        game.click("+ Add");
        game.click("Add to Quick Radial");
        game.key(GLFW.GLFW_KEY_ESCAPE);
        game.holdKey("r", GLFW.GLFW_KEY_R);
        game.tick();
        game.key(GLFW.GLFW_KEY_1);
        game.releaseKey("r", GLFW.GLFW_KEY_R);
        assertEquals(List.of("hello"), wave.fired);

        WaveProvider again = new WaveProvider();
        // A second provider with the same id replaces the first in place. "wave" appears once and
        // stays in its position, and getProvider returns the new instance.
        LorvonorApi.registerProvider(again);
        List<String> ids = LorvonorApi.providers().stream().map(ActionProvider::id).toList();
        assertEquals(List.of("vanilla", "malilib", "modmenu", "wave"), ids);
        assertSame(again, LorvonorApi.getProvider("wave"));
        // Once its enumerate throws, allActions leaves out the provider's actions but still lists
        // the others. Resolving against it gives null, just like an unknown provider id.
        again.broken = true;
        List<BindableAction> all = LorvonorApi.allActions();
        assertTrue(all.stream().noneMatch(a -> a.providerId().equals("wave")));
        assertTrue(all.stream().anyMatch(a -> a.id().equals("key.jump")), "the others are still listed");
        assertNull(LorvonorApi.resolve("wave", "hello"), "a lookup that throws resolves to nothing");
        assertNull(LorvonorApi.resolve("nobody", "hello"));
    }

    /** A malilib handler whose tabs are plain lists, one of them broken. */
    public static final class OddHandler implements IConfigHandler {
        /**
         * getConfigTabs throws, while getConfigs returns plain lists that mix a string with a
         * hotkey.
         */
        @Override
        public List<ConfigTab> getConfigTabs() { throw new IllegalStateException("broken"); }

        public List<List<Object>> getConfigs() {
            return List.of(List.of("not a hotkey", new ConfigBooleanHotkeyed(null, true)));
        }
    }

    @Test
    void malilibShapesThatDifferAreSkippedNotFatal() {
        Game.start();
        // Even with the "odd" handler registered, only the two hotkeys of the first handler are
        // listed.
        ConfigManager.getInstance().registerConfigHandler("odd", new OddHandler());
        List<String> labels = new MalilibProvider().enumerate().stream().map(BindableAction::label).toList();
        assertEquals(List.of("showCoordinates", "openConfigGui"), labels, "a throwing getter ends that handler");
        // A second registration under "odd" swaps in an anonymous handler with no tabs, and
        // enumeration still gives exactly two actions.
        ConfigManager.getInstance().registerConfigHandler("odd", new IConfigHandler() {
            @Override
            public List<ConfigTab> getConfigTabs() { return List.of(); }
        });
        assertEquals(2, new MalilibProvider().enumerate().size(), "a handler class it cannot call is skipped");
    }
}
