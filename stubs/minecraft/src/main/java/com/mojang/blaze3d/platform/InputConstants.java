package com.mojang.blaze3d.platform;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game's key names (Minecraft is not served here). Keys are named the game's way,
 * from GLFW's own constants: "key.keyboard.r", "key.keyboard.left.shift", "key.mouse.left",
 * "key.keyboard.unknown". One Key object exists per type and code, so equal keys are the same.
 */
public final class InputConstants {

    private static final Map<Integer, String> KEYBOARD_NAMES = keyboardNames();
    private static final Map<String, Key> BY_NAME = new HashMap<>();
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    static {
        for (int code : KEYBOARD_NAMES.keySet()) Type.KEYSYM.getOrCreate(code);
        for (int button = 0; button < 3; button++) Type.MOUSE.getOrCreate(button);
    }

    private InputConstants() {
    }

    private static Map<Integer, String> keyboardNames() {
        Map<Integer, String> out = new HashMap<>();
        for (Field f : GLFW.class.getFields()) {
            String n = f.getName();
            if (!n.startsWith("GLFW_KEY_") || n.equals("GLFW_KEY_UNKNOWN") || n.equals("GLFW_KEY_LAST")) continue;
            try {
                String rest = n.substring(9).toLowerCase().replaceFirst("^kp_", "keypad_");
                out.put(f.getInt(null), "key.keyboard." + rest.replace('_', '.'));
            } catch (IllegalAccessException ignored) {
            }
        }
        return out;
    }

    /** The key with this name; unknown names throw, as the game's lookup does. */
    public static Key getKey(String name) {
        Key k = BY_NAME.get(name);
        if (k != null) return k;
        if (name.startsWith("key.mouse.")) return Type.MOUSE.getOrCreate(Integer.parseInt(name.substring(10)) - 1);
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYSYM.getOrCreate(event.key());
    }

    public enum Type {
        KEYSYM, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int code) {
            // The name is looked up first and BY_NAME touched last, so that the outer class's own
            // start-up never runs inside computeIfAbsent.
            String name = name(code);
            Key k = keys.computeIfAbsent(code, c -> new Key(name, this, c));
            BY_NAME.putIfAbsent(name, k);
            return k;
        }

        private String name(int code) {
            if (this == KEYSYM) return KEYBOARD_NAMES.getOrDefault(code, "key.keyboard.unknown");
            return switch (code) {
                case 0 -> "key.mouse.left";
                case 1 -> "key.mouse.right";
                case 2 -> "key.mouse.middle";
                default -> "key.mouse." + (code + 1);
            };
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int getValue() { return value; }

        public String getName() { return name; }

        /** The lang file's name when it has one, else built from the key name: "Left Shift", "R", "Button 4". */
        public Component getDisplayName() {
            if (Language.has(name)) return Component.translatable(name);
            String rest = name.substring(name.indexOf('.', 4) + 1);
            if (type == Type.MOUSE) return Component.literal("Button " + rest);
            StringBuilder out = new StringBuilder();
            for (String word : rest.split("\\.")) {
                if (out.length() > 0) out.append(' ');
                out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return Component.literal(out.toString());
        }

        @Override
        public String toString() { return name; }
    }
}
