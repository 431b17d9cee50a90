package net.minecraft.core;

/** Stand-in for the game's registry holder (Minecraft is not served here). */
public interface Holder<T> {

    T value();

    static <T> Holder<T> direct(T value) { return () -> value; }
}
