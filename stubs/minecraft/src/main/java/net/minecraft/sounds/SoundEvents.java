package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/** Stand-in for the game's sound list (Minecraft is not served here): the two sounds the mod plays. */
public final class SoundEvents {

    public static final Holder<SoundEvent> UI_BUTTON_CLICK = sound("ui.button.click");
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = sound("block.note_block.hat");

    private SoundEvents() {
    }

    private static Holder<SoundEvent> sound(String path) {
        return Holder.direct(new SoundEvent(Identifier.withDefaultNamespace(path)));
    }
}
