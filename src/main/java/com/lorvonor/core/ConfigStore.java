/*
 * Reads and writes the mod's JSON under the Fabric config directory as lorvonor/config.json,
 * pretty-printed with Gson. Exported profiles go to a profiles subdirectory as one file per
 * profile. load returns null for a missing, unreadable or malformed file, or one with no profiles,
 * and Lorvonor treats that null as the cue to generate defaults. save ignores write errors, while
 * export and import pass IOException on to the caller.
 */
package com.lorvonor.core;

import com.lorvonor.model.ProfileData;
import com.lorvonor.model.RootConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

public final class ConfigStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ConfigStore() {
    }

    public static Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("lorvonor");
    }

    public static Path configFile() {
        return dir().resolve("config.json");
    }

    public static Path exportsDir() {
        return dir().resolve("profiles");
    }

    public static RootConfig load() {
        Path f = configFile();
        try {
            if (!Files.exists(f)) return null;
            String json = Files.readString(f, StandardCharsets.UTF_8);
            RootConfig cfg = GSON.fromJson(json, RootConfig.class);
            // A config with an empty profile list is treated as absent, so defaults are generated
            // instead of running with no active profile.
            if (cfg == null || cfg.profiles == null || cfg.profiles.isEmpty()) return null;
            return cfg;
        } catch (Throwable t) {
            return null;
        }
    }

    public static void save(RootConfig cfg) {
        if (cfg == null) return;
        try {
            Files.createDirectories(dir());
            Files.writeString(configFile(), GSON.toJson(cfg), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    public static void exportProfile(ProfileData profile) throws IOException {
        Files.createDirectories(exportsDir());
        // Every character outside letters, digits, underscore and hyphen becomes an underscore, so
        // "My Build!" is written as "My_Build_.json". A null name uses "profile", and a second
        // profile with the same sanitized name overwrites the first file.
        String safe = profile.name == null ? "profile" : profile.name.replaceAll("[^A-Za-z0-9_-]", "_");
        Path out = exportsDir().resolve(safe + ".json");
        Files.writeString(out, GSON.toJson(profile), StandardCharsets.UTF_8);
    }

    public static ProfileData importProfile(Path file) throws IOException {
        String json = Files.readString(file, StandardCharsets.UTF_8);
        return GSON.fromJson(json, ProfileData.class);
    }

    public static ProfileData copyProfile(ProfileData p) {
        // Deep copy made by a JSON round trip; only the fields Gson serializes are carried over.
        return GSON.fromJson(GSON.toJson(p), ProfileData.class);
    }

    /**
     * Returns the .json files directly inside the exports directory, in the order Files.list
     * yields them. The list is empty when the directory is absent or cannot be read.
     */
    public static List<Path> listExports() {
        List<Path> out = new ArrayList<>();
        try {
            Path d = exportsDir();
            if (Files.isDirectory(d)) {
                try (Stream<Path> files = Files.list(d)) {
                    files.filter(p -> p.toString().endsWith(".json")).forEach(out::add);
                }
            }
        } catch (IOException ignored) {
        }
        return out;
    }
}
