package net.minecraft.network.chat;

import net.minecraft.locale.Language;

/** Stand-in for the game's text component (Minecraft is not served here): literal or translated text with a style. */
public class Component {

    private final String text;
    private final boolean translatable;
    private Style style = Style.EMPTY;

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static Component literal(String text) { return new Component(text, false); }

    public static Component translatable(String key) { return new Component(key, true); }

    public String getString() { return translatable ? Language.get(text) : text; }

    public Component setStyle(Style style) {
        this.style = style;
        return this;
    }
}
