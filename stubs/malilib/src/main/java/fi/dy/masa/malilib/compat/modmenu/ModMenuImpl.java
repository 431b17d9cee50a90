package fi.dy.masa.malilib.compat.modmenu;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import fi.dy.masa.malilib.gui.ConfigScreen;

/** Stand-in for malilib's Mod Menu hook (malilib is not served here): the factory is a lambda, as mods write it. */
public class ModMenuImpl implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new ConfigScreen(parent);
    }
}
