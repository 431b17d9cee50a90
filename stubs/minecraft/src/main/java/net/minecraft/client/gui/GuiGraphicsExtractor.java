package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Stand-in for the game's GUI draw context (Minecraft is not served here): fills, text and textures
 * drawn with Java2D onto the frame image, the pose as the transform and the scissor as the clip.
 * It also notes where each text landed, which is how a test finds what to click.
 */
public class GuiGraphicsExtractor {

    /** A drawn text and its on-screen box. */
    public record Drawn(String text, int x, int y, int width) {
    }

    private final BufferedImage image;
    private final Graphics2D g;
    private final TextureManager textures;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Drawn> drawn = new ArrayList<>();
    private Rectangle scissor;

    public GuiGraphicsExtractor(BufferedImage image, TextureManager textures) {
        this.image = image;
        this.textures = textures;
        this.g = image.createGraphics();
        Font.hints(g);
    }

    public int guiWidth() { return image.getWidth(); }

    public int guiHeight() { return image.getHeight(); }

    public Matrix3x2fStack pose() { return pose; }

    private void apply(int argb) {
        g.setTransform(new AffineTransform());
        g.setClip(scissor);
        g.setTransform(new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21()));
        g.setColor(new Color(argb, true));
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        apply(argb);
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        text(font, Component.literal(text), x, y, argb, shadow);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        String s = text.getString();
        if (s.isEmpty()) return;
        g.setFont(font.awt);
        int baseline = y + font.metrics.getAscent() - 1;
        if (shadow) {
            apply((argb & 0xFF000000) | (argb & 0xFCFCFC) >> 2);
            g.drawString(s, x + 1, baseline + 1);
        }
        apply(argb);
        g.drawString(s, x, baseline);
        Vector2f a = pose.transformPosition(new Vector2f(x, y));
        Vector2f b = pose.transformPosition(new Vector2f(x + font.width(s), y + font.lineHeight));
        if (scissor == null || scissor.contains((a.x + b.x) / 2, (a.y + b.y) / 2)) {
            drawn.add(new Drawn(s, Math.round(a.x), Math.round(a.y), Math.round(b.x - a.x)));
        }
    }

    /**
     * The pipeline is ignored, so every blit is drawn with plain alpha blending, and u and v are
     * read as pixels of the texture's own image rather than scaled by textureWidth and
     * textureHeight.
     */
    public void blit(RenderPipeline pipeline, Identifier id, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        DynamicTexture tex = textures.getTexture(id);
        if (tex == null) return;
        apply(0xFFFFFFFF);
        g.drawImage(tex.getPixels().image(), x, y, x + width, y + height,
                (int) u, (int) v, (int) u + regionWidth, (int) v + regionHeight, null);
    }

    /**
     * Keeps a single rectangle that a later call replaces and that disableScissor drops outright,
     * where the game stacks scissors, intersects nested ones and pops back to the outer one.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissor = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
    }

    public void disableScissor() { scissor = null; }

    /** Ends the frame and hands back the texts it drew. */
    public List<Drawn> finish() {
        g.dispose();
        return drawn;
    }
}
