package com.lorvonor.provider;

import com.lorvonor.api.ActionProvider;
import com.lorvonor.api.BindableAction;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Mod Menu config-screen provider. Only available when Mod Menu is present. Each mod that
 * registers a "modmenu" entrypoint becomes a config-open action. Fire opens the mod's
 * config screen with the current screen as parent.
 */
public class ModMenuProvider implements ActionProvider {

    public static final String ID = "modmenu";

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Mod Configs (ModMenu)"; }
    @Override public boolean isAvailable() { return FabricLoader.getInstance().isModLoaded("modmenu"); }

    @Override
    public List<BindableAction> enumerate() {
        List<BindableAction> out = new ArrayList<>();
        if (!isAvailable()) return out;
        try {
            // Looked up by name, so this file has no compile-time reference to Mod Menu types.
            Class<?> apiClass = Class.forName("com.terraformersmc.modmenu.api.ModMenuApi");
            List<EntrypointContainer<Object>> containers =
                    FabricLoader.getInstance().getEntrypointContainers("modmenu", (Class<Object>) apiClass);
            for (EntrypointContainer<Object> c : containers) {
                try {
                    ModContainer mod = c.getProvider();
                    String modId = mod.getMetadata().getId();
                    String modName = mod.getMetadata().getName();
                    // Skip Mod Menu's own entry and the Java pseudo-mod.
                    if ("modmenu".equals(modId) || "java".equals(modId)) continue;
                    // If reading the metadata or the entrypoint fails, only this mod is dropped
                    // from the list.
                    out.add(new ModMenuConfigAction(modId, modName, c.getEntrypoint()));
                } catch (Throwable t) {
                    // one mod's shape mismatch shouldn't kill the scan
                }
            }
        } catch (Throwable t) {
            // Mod Menu api class not found / shape mismatch — provider degrades to empty
        }
        return out;
    }

    /** One Mod-Menu-registered mod config. Fire opens its config screen. */
    static class ModMenuConfigAction implements BindableAction {
        private final String modId;
        private final String modName;
        private final Object api; // ModMenuApi instance

        ModMenuConfigAction(String modId, String modName, Object api) {
            this.modId = modId; this.modName = modName; this.api = api;
        }

        /**
         * Mod id "foo" gives "config:foo". This is separate from the binding names the vanilla
         * provider uses as ids.
         */
        @Override public String id() { return "config:" + modId; }
        @Override public String providerId() { return ID; }
        /**
         * Display name "Foo" gives "Foo config".
         */
        @Override public String label() { return modName + " config"; }
        @Override public String category() { return "Mod Configs"; }
        @Override public String modHint() { return modId; }
        @Override public String modId() { return modId; }

        @Override
        public void fire() {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null) return;
            try {
                // Whatever screen is open at fire time becomes the parent passed to create.
                Screen parent = mc.gui.screen();
                // The factory is fetched on every fire, not cached. A null factory means nothing
                // opens.
                Object factory = api.getClass().getMethod("getModConfigScreenFactory").invoke(api);
                if (factory == null) return;
                // Looks up create(Screen) exactly. A factory with any other signature fails into
                // the catch. A lambda's class is not public, so the method is made accessible.
                Method create = factory.getClass().getMethod("create", Screen.class);
                create.setAccessible(true);
                Object screen = create.invoke(factory, parent);
                // A result that is not a Screen is ignored.
                if (screen instanceof Screen s) mc.setScreenAndShow(s);
            } catch (Throwable t) {
                // shape mismatch → silently no-op rather than crash mid-game
            }
        }
    }
}
