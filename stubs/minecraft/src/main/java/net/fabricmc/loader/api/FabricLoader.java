package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.entrypoint.EntrypointContainer;

/**
 * Stand-in for Fabric Loader (not served here): every class path root with a fabric.mod.json is a
 * mod, and its entrypoints are the class names listed there. The config folder is gameDir/config.
 */
public final class FabricLoader {

    private static FabricLoader instance;

    private final Path gameDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                ModContainer mod = ModContainer.at(url);
                mods.put(mod.getMetadata().getId(), mod);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Called by the game when it starts: finds the mods anew. */
    public static void start(Path gameDir) { instance = new FabricLoader(gameDir); }

    public static FabricLoader getInstance() { return instance; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    public boolean isModLoaded(String id) { return mods.containsKey(id); }

    public Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }

    public Collection<ModContainer> getAllMods() { return mods.values(); }

    public <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
        List<EntrypointContainer<T>> out = new ArrayList<>();
        for (ModContainer mod : mods.values()) {
            for (String className : mod.entrypoints(key)) out.add(new EntrypointContainer<>(mod, type.cast(mod.entrypoint(className))));
        }
        return out;
    }
}
