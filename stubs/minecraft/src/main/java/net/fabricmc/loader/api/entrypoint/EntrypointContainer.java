package net.fabricmc.loader.api.entrypoint;

import net.fabricmc.loader.api.ModContainer;

/** Stand-in for Fabric Loader's entrypoint container (Fabric Loader is not served here). */
public final class EntrypointContainer<T> {

    private final ModContainer provider;
    private final T entrypoint;

    public EntrypointContainer(ModContainer provider, T entrypoint) {
        this.provider = provider;
        this.entrypoint = entrypoint;
    }

    public ModContainer getProvider() { return provider; }

    public T getEntrypoint() { return entrypoint; }
}
