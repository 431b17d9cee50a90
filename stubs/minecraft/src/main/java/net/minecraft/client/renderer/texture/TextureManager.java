package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in for the game's texture registry (Minecraft is not served here). */
public class TextureManager {

    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

    public void register(Identifier id, DynamicTexture texture) { textures.put(id, texture); }

    public DynamicTexture getTexture(Identifier id) { return textures.get(id); }
}
