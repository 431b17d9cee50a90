package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

/** Stand-in for Fabric API's key mapping registry (Fabric API is not served here): the game's options list these after its own. */
public final class KeyMappingHelper {

    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        REGISTERED.add(mapping);
        return mapping;
    }

    public static List<KeyMapping> registered() { return REGISTERED; }
}
