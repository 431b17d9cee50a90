package fi.dy.masa.malilib.config;

import java.util.List;

import fi.dy.masa.malilib.hotkeys.IHotkey;

/** Stand-in for a malilib config tab (malilib is not served here). */
public final class ConfigTab {

    private final String name;
    private final List<IHotkey> options;

    public ConfigTab(String name, List<IHotkey> options) {
        this.name = name;
        this.options = options;
    }

    public String getName() { return name; }

    public List<IHotkey> getConfigOptions() { return options; }
}
