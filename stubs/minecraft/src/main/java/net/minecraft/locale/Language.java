/*
 * Unlike the game, which loads the chosen language from resource packs, this stub reads only each
 * mod's en_us.json, later files overriding earlier keys.
 */
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.ModContainer;

/** Stand-in for the game's translations (Minecraft is not served here): every mod's assets/{@literal *}/lang/en_us.json. */
public final class Language {

    private static final Map<String, String> STRINGS = new HashMap<>();

    private Language() {
    }

    public static void load(Iterable<ModContainer> mods) {
        STRINGS.clear();
        for (ModContainer mod : mods) {
            Path assets = mod.root().resolve("assets");
            if (!Files.isDirectory(assets)) continue;
            try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
                for (Path ns : namespaces) {
                    Path file = ns.resolve("lang/en_us.json");
                    if (!Files.exists(file)) continue;
                    try (Reader in = Files.newBufferedReader(file)) {
                        Map<String, String> m = new Gson().fromJson(in, new TypeToken<Map<String, String>>() { }.getType());
                        STRINGS.putAll(m);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the translations of " + mod.getMetadata().getId(), e);
            }
        }
    }

    public static boolean has(String key) { return STRINGS.containsKey(key); }

    public static String get(String key) { return STRINGS.getOrDefault(key, key); }
}
