package net.fabricmc.loader.api.metadata;

import java.util.Optional;

/** Stand-in for Fabric Loader's mod metadata (Fabric Loader is not served here): read from fabric.mod.json. */
public final class ModMetadata {

    private final String id, name, icon;

    public ModMetadata(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    /** fabric.mod.json names one icon, whatever the size asked for. */
    public Optional<String> getIconPath(int size) { return Optional.ofNullable(icon); }
}
