package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/** Stand-in for the game's sound instance (Minecraft is not served here). */
public record SimpleSoundInstance(SoundEvent event, float volume, float pitch) {

    public static SimpleSoundInstance forUI(Holder<SoundEvent> event, float pitch) {
        return forUI(event.value(), pitch, 0.25f);
    }

    public static SimpleSoundInstance forUI(SoundEvent event, float pitch, float volume) {
        return new SimpleSoundInstance(event, volume, pitch);
    }
}
