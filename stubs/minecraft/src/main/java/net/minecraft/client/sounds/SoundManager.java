package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for the game's sound engine (Minecraft is not served here): sounds are logged, not played. */
public class SoundManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("Sound");

    public void play(SimpleSoundInstance sound) {
        LOGGER.info("{} pitch {} volume {}", sound.event().location(), sound.pitch(), sound.volume());
    }
}
