package net.minecraft.network.chat;

/** Stand-in for the game's text style (Minecraft is not served here): only the font is kept. */
public record Style(FontDescription font) {

    public static final Style EMPTY = new Style(null);

    public Style withFont(FontDescription font) { return new Style(font); }
}
