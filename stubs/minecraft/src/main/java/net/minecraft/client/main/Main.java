package net.minecraft.client.main;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/** Stand-in for the game's launcher (Minecraft is not served here): the working directory is the game directory. */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) {
        new Minecraft(Path.of("").toAbsolutePath()).run();
    }
}
