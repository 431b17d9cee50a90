package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Stand-in for Fabric Loader's mod container (Fabric Loader is not served here): one class path
 * root (a folder or a jar) with a fabric.mod.json at its top.
 */
public final class ModContainer {

    private final Path root;
    private final ModMetadata metadata;
    private final Map<String, List<String>> entrypoints = new HashMap<>();
    private final Map<String, Object> instances = new HashMap<>();

    private ModContainer(Path root) throws IOException {
        this.root = root;
        JsonObject json = JsonParser.parseString(Files.readString(root.resolve("fabric.mod.json"))).getAsJsonObject();
        String id = json.get("id").getAsString();
        // Only a string icon is read; fabric.mod.json may also give an object of sizes to paths,
        // which getAsString rejects.
        metadata = new ModMetadata(id, json.has("name") ? json.get("name").getAsString() : id,
                json.has("icon") ? json.get("icon").getAsString() : null);
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classes = new ArrayList<>();
                // Entries must be class name strings; Fabric Loader also accepts objects with
                // value and adapter, on which getAsString throws.
                e.getValue().getAsJsonArray().forEach(c -> classes.add(c.getAsString()));
                entrypoints.put(e.getKey(), classes);
            }
        }
    }

    /** The mod whose fabric.mod.json sits at this URL. */
    static ModContainer at(URL url) throws IOException, URISyntaxException {
        String s = url.toString();
        if (s.startsWith("jar:")) {
            Path jar = Path.of(new URI(s.substring(4, s.indexOf("!/"))));
            return new ModContainer(FileSystems.newFileSystem(jar).getPath("/"));
        }
        return new ModContainer(Path.of(url.toURI()).getParent());
    }

    public ModMetadata getMetadata() { return metadata; }

    public Path root() { return root; }

    public Optional<Path> findPath(String file) {
        Path p = root.resolve(file);
        return Files.exists(p) ? Optional.of(p) : Optional.empty();
    }

    List<String> entrypoints(String key) { return entrypoints.getOrDefault(key, List.of()); }

    /** One instance per entrypoint class, made on first use. */
    Object entrypoint(String className) {
        return instances.computeIfAbsent(className, n -> {
            try {
                return Class.forName(n).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + n + " of " + metadata.getId(), e);
            }
        });
    }
}
