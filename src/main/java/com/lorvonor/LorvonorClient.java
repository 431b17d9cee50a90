/*
 * Sets up the client mod and then drives it from the end-of-tick handler. Setup registers the
 * three action providers, an open key that defaults to B, and a Lorvonor button on the title,
 * pause and key-binds screens. Each tick releases pending synthetic presses, loads the config once
 * the game options exist, and opens the manager screen on the open key. It also polls each panel's
 * own open key straight from GLFW and opens a radial or grid panel when that key goes down.
 * heldPanels carries the pressed state between ticks, so a held key opens its panel only once.
 */
package com.lorvonor;

import com.lorvonor.api.LorvonorApi;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.core.PressPump;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.PanelStyle;
import com.lorvonor.model.ProfileData;
import com.lorvonor.provider.MalilibProvider;
import com.lorvonor.provider.ModMenuProvider;
import com.lorvonor.provider.VanillaKeybindProvider;
import com.lorvonor.ui.ManagerScreen;
import com.lorvonor.ui.PanelScreen;
import com.lorvonor.ui.RadialScreen;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LorvonorClient implements ClientModInitializer {

    public static final String MOD_ID = "lorvonor";
    public static final Logger LOGGER = LoggerFactory.getLogger("Lorvonor");

    /**
     * Static and assigned in onInitializeClient; onTick reads it every tick, so registration must
     * happen first.
     */
    private static KeyMapping keyOpen;
    /**
     * Stays false until lazyInit has run on a tick where client.options is non-null.
     */
    private boolean initialized = false;
    /**
     * Ids of panels whose open key was down on the previous tick, used to detect the press edge.
     */
    private final Set<String> heldPanels = new HashSet<>();

    @Override
    public void onInitializeClient() {
        VanillaKeybindProvider vk = new VanillaKeybindProvider();
        // Stored on Lorvonor before anything loads, because applyFreeing and undoFreeingLive look up
        // vanilla actions through this field.
        Lorvonor.INSTANCE.vanilla = vk;
        LorvonorApi.registerProvider(vk);
        LorvonorApi.registerProvider(new MalilibProvider());
        LorvonorApi.registerProvider(new ModMenuProvider());

        KeyMapping.Category cat = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath(MOD_ID, "general"));

        keyOpen = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.lorvonor.open",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_B,
                cat
        ));

        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);

        // Runs after every screen init, including re-inits, because the widget list is rebuilt
        // each time. On the key-binds screen the button sits 27 pixels above the bottom edge; on
        // the title and pause screens it goes in the top-left corner.
        ScreenEvents.AFTER_INIT.register((c, screen, w, h) -> {
            if (screen instanceof KeyBindsScreen) {
                addLorvonorButton(c, screen, 6, screen.height - 27, 78);
            } else if (screen instanceof TitleScreen || screen instanceof PauseScreen) {
                addLorvonorButton(c, screen, 6, 6, 74);
            }
        });

        LOGGER.info("Lorvonor initialized.");
    }

    private void onTick(Minecraft client) {
        // Called before the init check, so scheduled releases happen even before the config is
        // loaded.
        PressPump.tick();
        if (!initialized) {
            // The options can be null early in startup; returning here leaves initialized false,
            // so the next tick tries again.
            if (client.options == null) return;
            lazyInit();
            initialized = true;
        }

        if (client.gui.screen() == null) {
            // Drains every queued click so none is left over for a later tick; clicks are only
            // consumed while no screen is shown.
            while (keyOpen.consumeClick()) {
                client.setScreenAndShow(ManagerScreen.entry(null));
            }
        }

        ProfileData profile = Lorvonor.INSTANCE.profile();
        if (profile == null) return;
        long handle = client.getWindow().handle();
        // Panel keys are read from the raw window state rather than through a KeyMapping, so any
        // stored key translation works without being registered.
        for (PanelData p : profile.panels) {
            if (p.openKey == null || p.openKey.isEmpty()) continue;
            InputConstants.Key k;
            try {
                // A malformed translation throws here, and that panel is skipped on every tick
                // until its key is changed.
                k = InputConstants.getKey(p.openKey);
            } catch (Throwable ignored) {
                continue;
            }
            boolean down = isDown(k, handle);
            boolean was = heldPanels.contains(p.id);
            // Press edge: the id is recorded even when a screen is already open, so the key must
            // be released and pressed again to open the panel. For example, if the key is held for
            // three ticks, tick 1 opens the panel, ticks 2 and 3 do nothing, and the release tick
            // clears the id.
            if (down && !was) {
                heldPanels.add(p.id);
                if (client.gui.screen() == null) {
                    openBoundPanel(client, p, k);
                }
            } else if (!down && was) {
                heldPanels.remove(p.id);
            }
        }
    }

    private void openBoundPanel(Minecraft client, PanelData p, InputConstants.Key k) {
        // A keyboard key passes its key code to the panel screen; a mouse button or other key type
        // passes -1.
        int triggerCode = k.getType() == InputConstants.Type.KEYSYM ? k.getValue() : -1;
        if (p.style == PanelStyle.RADIAL) {
            client.setScreenAndShow(new RadialScreen(p, triggerCode));
        } else {
            client.setScreenAndShow(new PanelScreen(p, null, triggerCode));
        }
    }

    /**
     * Mouse-type keys are checked with the mouse-button query and all other types with the key
     * query; any exception counts as not pressed.
     */
    private boolean isDown(InputConstants.Key k, long handle) {
        try {
            if (k.getType() == InputConstants.Type.MOUSE) {
                return GLFW.glfwGetMouseButton(handle, k.getValue()) == GLFW.GLFW_PRESS;
            }
            return GLFW.glfwGetKey(handle, k.getValue()) == GLFW.GLFW_PRESS;
        } catch (Throwable t) {
            return false;
        }
    }

    private void addLorvonorButton(Minecraft client, Screen screen, int x, int y, int w) {
        // The click loads the config if needed and opens the manager with the current screen
        // passed as its parent.
        Button btn = Button.builder(
                Component.literal("Lorvonor"),
                b -> {
                    Lorvonor.INSTANCE.ensureLoaded();
                    client.setScreenAndShow(ManagerScreen.entry(screen));
                }
        ).bounds(x, y, w, 20).build();
        Screens.getWidgets(screen).add(btn);
    }

    private void lazyInit() {
        Lorvonor.INSTANCE.ensureLoaded();
        ProfileData p = Lorvonor.INSTANCE.profile();
        // Logs 0 panels when no active profile resolves.
        LOGGER.info("Lorvonor ready: {} panels.", p == null ? 0 : p.panels.size());
    }
}
