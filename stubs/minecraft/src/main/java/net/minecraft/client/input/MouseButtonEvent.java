package net.minecraft.client.input;

/** Stand-in for the game's mouse button event (Minecraft is not served here). */
public record MouseButtonEvent(double x, double y, int button) {
}
