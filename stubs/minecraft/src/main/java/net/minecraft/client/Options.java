package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/** Stand-in for the game's options (Minecraft is not served here): the vanilla key mappings with their usual keys, then the mods'. */
public class Options {

    private static final KeyMapping.Category MOVEMENT = category("movement");
    private static final KeyMapping.Category GAMEPLAY = category("gameplay");
    private static final KeyMapping.Category INVENTORY = category("inventory");
    private static final KeyMapping.Category MULTIPLAYER = category("multiplayer");
    private static final KeyMapping.Category MISC = category("misc");

    /** The game's own mappings, whose clicks it handles every tick. */
    final List<KeyMapping> vanilla = new ArrayList<>();
    public final KeyMapping keyScreenshot;
    public final KeyMapping[] keyMappings;

    /**
     * Takes no game or file and loads nothing, so every mapping keeps the default key set here,
     * unlike the game's Options, which reads saved binds from options.txt.
     */
    public Options() {
        key("key.forward", GLFW.GLFW_KEY_W, MOVEMENT);
        key("key.left", GLFW.GLFW_KEY_A, MOVEMENT);
        key("key.back", GLFW.GLFW_KEY_S, MOVEMENT);
        key("key.right", GLFW.GLFW_KEY_D, MOVEMENT);
        key("key.jump", GLFW.GLFW_KEY_SPACE, MOVEMENT);
        key("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
        key("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, MOVEMENT);
        mouse("key.attack", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        mouse("key.use", GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        mouse("key.pickItem", GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        key("key.drop", GLFW.GLFW_KEY_Q, INVENTORY);
        key("key.inventory", GLFW.GLFW_KEY_E, INVENTORY);
        key("key.swapOffhand", GLFW.GLFW_KEY_F, INVENTORY);
        for (int i = 1; i <= 9; i++) key("key.hotbar." + i, GLFW.GLFW_KEY_1 + i - 1, INVENTORY);
        key("key.chat", GLFW.GLFW_KEY_T, MULTIPLAYER);
        key("key.playerlist", GLFW.GLFW_KEY_TAB, MULTIPLAYER);
        key("key.command", GLFW.GLFW_KEY_SLASH, MULTIPLAYER);
        key("key.socialInteractions", GLFW.GLFW_KEY_P, MULTIPLAYER);
        keyScreenshot = key("key.screenshot", GLFW.GLFW_KEY_F2, MISC);
        key("key.togglePerspective", GLFW.GLFW_KEY_F5, MISC);
        key("key.smoothCamera", -1, MISC);
        key("key.fullscreen", GLFW.GLFW_KEY_F11, MISC);
        key("key.spectatorOutlines", -1, MISC);
        key("key.advancements", GLFW.GLFW_KEY_L, MISC);
        // The game's list also holds vanilla mappings left out here, such as the save and load
        // toolbar keys.
        List<KeyMapping> all = new ArrayList<>(vanilla);
        all.addAll(KeyMappingHelper.registered());
        keyMappings = all.toArray(new KeyMapping[0]);
    }

    private static KeyMapping.Category category(String path) {
        return KeyMapping.Category.register(Identifier.withDefaultNamespace(path));
    }

    private KeyMapping key(String name, int code, KeyMapping.Category category) {
        KeyMapping k = new KeyMapping(name, InputConstants.Type.KEYSYM, code, category);
        vanilla.add(k);
        return k;
    }

    private void mouse(String name, int button) {
        vanilla.add(new KeyMapping(name, InputConstants.Type.MOUSE, button, GAMEPLAY));
    }
}
