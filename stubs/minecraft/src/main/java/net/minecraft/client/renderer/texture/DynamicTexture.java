package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

/** Stand-in for the game's in-memory texture (Minecraft is not served here). */
public class DynamicTexture {

    private final NativeImage image;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.image = image;
    }

    public NativeImage getPixels() { return image; }
}
