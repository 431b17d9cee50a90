package fi.dy.masa.malilib.hotkeys;

/** Stand-in for malilib's hotkey type (malilib is not served here). */
public interface IHotkey {

    String getName();
}
