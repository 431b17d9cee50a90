package com.lorvonor.provider;

import com.lorvonor.api.ActionProvider;
import com.lorvonor.api.ActionState;
import com.lorvonor.api.BindableAction;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * malilib hotkey provider (present whenever malilib is loaded). Each hotkey gets the
 * id "malilib:<name>". Enumeration is shape-tolerant: it reflects over the ConfigManager
 * registry on every call and skips (never crashes on) any malilib object whose member
 * shape differs. Boolean hotkeys are treated as toggles.
 */
public class MalilibProvider implements ActionProvider {

    public static final String ID = "malilib";
    /**
     * probe() runs at most once per instance. A failed class lookup is remembered and never
     * retried.
     */
    private boolean probed = false;
    private boolean usable = false;

    @Override public String id() { return ID; }
    @Override public String displayName() { return "malilib"; }

    @Override
    public boolean isAvailable() {
        return FabricLoader.getInstance().isModLoaded("malilib");
    }

    private void probe() {
        if (probed) return;
        probed = true;
        try {
            // Any Throwable here, including linkage errors, marks the provider unusable.
            Class.forName("fi.dy.masa.malilib.hotkeys.IHotkey");
            usable = true;
        } catch (Throwable t) {
            usable = false; // shape mismatch → provider reports empty, never crashes
        }
    }

    @Override
    public List<BindableAction> enumerate() {
        List<BindableAction> out = new ArrayList<>();
        // The loader check comes first, so the malilib class lookup only runs when malilib is
        // loaded.
        if (!isAvailable()) return out;
        probe();
        if (!usable) return out;
        try {
            collectHotkeys(out);
        } catch (Throwable e) {
            // Shape-tolerant: a differing internal shape yields an empty/partial list, never a crash.
        }
        return out;
    }

    /** Reflectively walk ConfigManager's handlers → tabs → option entries, gathering IHotkey instances. */
    private void collectHotkeys(List<BindableAction> out) throws Exception {
        Class<?> managerClass = Class.forName("fi.dy.masa.malilib.config.ConfigManager");
        Object manager = managerClass.getMethod("getInstance").invoke(null);
        // Tries the names in order. The first public no-arg method found wins, even if calling it
        // gives nothing useful.
        Method getHandlers = findMethod(managerClass, "getAllHandlers", "getConfigHandlers");
        // A null manager from getInstance ends the scan with nothing added.
        if (getHandlers == null || manager == null) return;
        Object handlers = getHandlers.invoke(manager);
        // Anything not Iterable, arrays included, is skipped silently.
        if (!(handlers instanceof Iterable<?> handlerList)) return;
        for (Object handler : handlerList) {
            try {
                extractFromHandler(handler, out);
            } catch (Throwable e) {
                // one failing handler doesn't stop the scan
            }
        }
    }

    private void extractFromHandler(Object handler, List<BindableAction> out) throws Exception {
        Method getCategories = findMethod(handler.getClass(), "getConfigTabs", "getConfigs", "getCategories");
        if (getCategories == null) return;
        Object cats = getCategories.invoke(handler);
        Iterable<?> catIter = asIterable(cats);
        if (catIter == null) return;
        // Looked up for every handler. If the lookup fails, the per-handler catch in
        // collectHotkeys absorbs it.
        Class<?> hotkeyIface = Class.forName("fi.dy.masa.malilib.hotkeys.IHotkey");
        for (Object cat : catIter) {
            // Tab → its config options (or the entry itself if it is already iterable)
            Object configs = tryInvoke(cat, "getConfigOptions", "getConfigs");
            // If neither option getter gives a result, the tab itself is treated as the option
            // list.
            Iterable<?> cfgIter = asIterable(configs != null ? configs : cat);
            if (cfgIter == null) continue;
            for (Object cfg : cfgIter) {
                // Hotkeys that share a name get the same id. Nothing here removes duplicates.
                if (cfg != null && hotkeyIface.isInstance(cfg)) {
                    out.add(new MalilibHotkeyAction(cfg));
                }
            }
        }
    }

    /**
     * getMethod sees only public methods, inherited ones included, and here only those with no
     * parameters.
     */
    static Method findMethod(Class<?> c, String... names) {
        for (String n : names) {
            try { return c.getMethod(n); } catch (Throwable ignored) { }
        }
        return null;
    }
    /**
     * Returns the result of the first name that resolves and invokes. A method that returns null
     * ends the search with null. One that throws moves on to the next name.
     */
    static Object tryInvoke(Object target, String... names) {
        if (target == null) return null;
        for (String n : names) {
            try { return target.getClass().getMethod(n).invoke(target); } catch (Throwable ignored) { }
        }
        return null;
    }
    static Iterable<?> asIterable(Object o) { return (o instanceof Iterable<?> it) ? it : null; }

    /** One malilib hotkey. Toggle detection goes by the config's class name containing "boolean". */
    static class MalilibHotkeyAction implements BindableAction {
        private final Object hotkey; // an IHotkey instance, held reflectively
        private final String name;

        MalilibHotkeyAction(Object hotkey) {
            this.hotkey = hotkey;
            // String.valueOf turns null into "null", so that check catches a missing name. A
            // hotkey literally named "null" also becomes "hotkey".
            String n = String.valueOf(tryInvoke(hotkey, "getName", "getConfigGuiDisplayName"));
            this.name = (n == null || n.equals("null")) ? "hotkey" : n;
        }

        @Override public String id() { return ID + ":" + name; }
        @Override public String providerId() { return ID; }
        @Override public String label() { return name; }
        @Override public String category() { return "malilib"; }

        @Override public boolean isToggle() {
            // Case-insensitive match on the simple class name. A class named FooBooleanHotkey
            // counts as a toggle.
            return hotkey.getClass().getSimpleName().toLowerCase().contains("boolean");
        }
        @Override public boolean supportsRealState() { return isToggle(); }

        @Override
        public ActionState readState() {
            // UNKNOWN when getBooleanValue is missing, throws, or returns a non-Boolean.
            Object v = tryInvoke(hotkey, "getBooleanValue");
            if (v instanceof Boolean b) return b ? ActionState.ON : ActionState.OFF;
            return ActionState.UNKNOWN;
        }

        @Override
        public void fire() {
            // Toggle entries flip their boolean value.
            if (isToggle()) {
                // Reads the value, then writes its inverse. If either reflective call fails, the
                // value is left as it was.
                Object v = tryInvoke(hotkey, "getBooleanValue");
                if (v instanceof Boolean b) {
                    try { hotkey.getClass().getMethod("setBooleanValue", boolean.class).invoke(hotkey, !b); }
                    catch (Throwable ignored) { }
                }
            } else {
                // Press path: invoke whichever trigger method the hotkey exposes.
                tryInvoke(hotkey, "onKeyPressed", "trigger");
            }
        }
    }
}
