package net.minecraft.client.input;

/** Stand-in for the game's key event (Minecraft is not served here): the GLFW key, scancode and modifiers. */
public record KeyEvent(int key, int scancode, int modifiers) {
}
