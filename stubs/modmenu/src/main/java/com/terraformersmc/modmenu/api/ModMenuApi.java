package com.terraformersmc.modmenu.api;

/** Stand-in for Mod Menu's entrypoint type (Mod Menu is not served here): a mod hands in its config screen factory. */
public interface ModMenuApi {

    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
