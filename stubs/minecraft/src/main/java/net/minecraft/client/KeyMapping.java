package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's key mapping (Minecraft is not served here). The key-to-mappings map is
 * what input goes through, and resetMapping rebuilds it, so a mapping set to UNKNOWN no longer
 * hears its old key. clickCount is public here; the mod's access widener opens it in the real game.
 */
public class KeyMapping {

    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final Category category;
    private InputConstants.Key key;
    private boolean down;
    public int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this.name = name;
        this.category = category;
        this.key = type.getOrCreate(code);
        ALL.add(this);
        resetMapping();
    }

    public String getName() { return name; }

    public Category getCategory() { return category; }

    public String saveString() { return key.getName(); }

    public InputConstants.Key getKey() { return key; }

    public void setKey(InputConstants.Key key) { this.key = key; }

    public boolean isUnbound() { return key.equals(InputConstants.UNKNOWN); }

    public void setDown(boolean down) { this.down = down; }

    public boolean isDown() { return down; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping k : ALL) {
            if (!k.isUnbound()) MAP.computeIfAbsent(k.key, x -> new ArrayList<>()).add(k);
        }
    }

    /** Input from the keyboard or mouse handler: every mapping on this key is pressed or released. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping k : MAP.getOrDefault(key, List.of())) k.setDown(down);
    }

    public static void click(InputConstants.Key key) {
        for (KeyMapping k : MAP.getOrDefault(key, List.of())) k.clickCount++;
    }

    /** A fresh game starts with no mappings. */
    static void clearAll() {
        ALL.clear();
        MAP.clear();
    }

    public record Category(Identifier id) {

        public static Category register(Identifier id) { return new Category(id); }

        public Component label() { return Component.translatable("key.category." + id.namespace() + "." + id.path()); }
    }
}
