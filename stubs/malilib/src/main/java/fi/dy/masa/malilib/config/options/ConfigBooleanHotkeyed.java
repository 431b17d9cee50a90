package fi.dy.masa.malilib.config.options;

import fi.dy.masa.malilib.hotkeys.IHotkey;

/** Stand-in for a malilib boolean hotkey (malilib is not served here): its value, said aloud when set. */
public class ConfigBooleanHotkeyed implements IHotkey {

    private final String name;
    private boolean value;

    public ConfigBooleanHotkeyed(String name, boolean value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() { return name; }

    public boolean getBooleanValue() { return value; }

    public void setBooleanValue(boolean value) {
        this.value = value;
        System.out.println("[malilib] " + name + " = " + value);
    }
}
