package fi.dy.masa.malilib.config.options;

import fi.dy.masa.malilib.hotkeys.IHotkey;

/** Stand-in for a plain malilib hotkey (malilib is not served here): a press says so. */
public class ConfigHotkey implements IHotkey {

    private final String name;

    public ConfigHotkey(String name) {
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    public void onKeyPressed() {
        System.out.println("[malilib] " + name + " pressed");
    }
}
