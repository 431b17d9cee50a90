/*
 * At client start, registers itself under "malilib", exposing one Generic tab holding two hotkey
 * options.
 */
package fi.dy.masa.malilib;

import java.util.List;

import fi.dy.masa.malilib.config.ConfigManager;
import fi.dy.masa.malilib.config.ConfigTab;
import fi.dy.masa.malilib.config.IConfigHandler;
import fi.dy.masa.malilib.config.options.ConfigBooleanHotkeyed;
import fi.dy.masa.malilib.config.options.ConfigHotkey;
import net.fabricmc.api.ClientModInitializer;

/** Stand-in for malilib's start (malilib is not served here): registers its own config with two hotkeys. */
public class MaLiLib implements ClientModInitializer, IConfigHandler {

    private final List<ConfigTab> tabs = List.of(new ConfigTab("Generic", List.of(
            new ConfigBooleanHotkeyed("showCoordinates", false),
            new ConfigHotkey("openConfigGui"))));

    @Override
    public void onInitializeClient() {
        ConfigManager.getInstance().registerConfigHandler("malilib", this);
    }

    @Override
    public List<ConfigTab> getConfigTabs() { return tabs; }
}
