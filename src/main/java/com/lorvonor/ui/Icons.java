package com.lorvonor.ui;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/** Loads a mod's logo once and draws it as a small icon. */
public final class Icons {
    private Icons() {}

    /** A loaded logo and its real pixel size. */
    private record Tex(Identifier id, int w, int h) {}

    /**
     * Both maps are static and never cleared, so each mod id is loaded at most once per session.
     */
    private static final Map<String, Tex> CACHE = new HashMap<>();
    /** Mods we already looked for without finding an icon; not retried. */
    private static final Map<String, Boolean> MISSING = new HashMap<>();

    /** Draw {@code modId}'s logo in a {@code size}px square. False when there isn't one. */
    public static boolean draw(GuiGraphicsExtractor ctx, String modId, int x, int y, int size) {
        if (modId == null || modId.isBlank()) return false;
        Tex tex = get(modId);
        if (tex == null) return false;
        try {
            // Pass the logo's own size as region and texture size so the whole image
            // is scaled into the square.
            ctx.blit(RenderPipelines.GUI_TEXTURED, tex.id(), x, y, 0, 0, size, size, tex.w(), tex.h(), tex.w(), tex.h());
            return true;
        } catch (Throwable t) {
            return false; // a broken icon must never take down the UI
        }
    }

    public static boolean has(String modId) {
        return modId != null && !modId.isBlank() && get(modId) != null;
    }

    private static Tex get(String modId) {
        Tex t = CACHE.get(modId);
        if (t != null) return t;
        // Mods recorded as missing are never retried, even if their icon appears later.
        if (Boolean.TRUE.equals(MISSING.get(modId))) return null;
        t = load(modId);
        // Load failures, including exceptions, return null and are recorded as missing.
        if (t == null) MISSING.put(modId, Boolean.TRUE);
        else CACHE.put(modId, t);
        return t;
    }

    private static Tex load(String modId) {
        try {
            var opt = FabricLoader.getInstance().getModContainer(modId);
            if (opt.isEmpty()) return null;
            ModContainer mod = opt.get();
            // Ask for the icon closest to 128px.
            Optional<String> iconPath = mod.getMetadata().getIconPath(128);
            if (iconPath.isEmpty()) return null;
            Optional<Path> path = mod.findPath(iconPath.get());
            if (path.isEmpty()) return null;
            NativeImage image;
            try (InputStream in = Files.newInputStream(path.get())) {
                image = NativeImage.read(in);
            }
            // Keep the image's real size; draw passes it as both region and texture size.
            int w = image.getWidth();
            int h = image.getHeight();
            // Any character other than a lowercase letter, digit or underscore becomes "_", so
            // "my-mod" gives "modicon/my_mod".
            Identifier id = Identifier.fromNamespaceAndPath("lorvonor", "modicon/" + modId.replaceAll("[^a-z0-9_]", "_"));
            DynamicTexture tex = new DynamicTexture(() -> "lorvonor/" + modId, image);
            // Registered under id so blit can find the texture by that id.
            Minecraft.getInstance().getTextureManager().register(id, tex);
            return new Tex(id, w, h);
        } catch (Throwable t) {
            return null;
        }
    }
}
