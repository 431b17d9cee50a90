package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in for the game's sound event (Minecraft is not served here). */
public record SoundEvent(Identifier location) {
}
