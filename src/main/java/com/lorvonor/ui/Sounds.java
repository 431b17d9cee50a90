package com.lorvonor.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Lorvonor's own interface sounds. Each of these plays exactly one UI cue, and
 * does nothing when there is no sound manager.
 */
public final class Sounds {

    private Sounds() {}

    /**
     * Plays through the UI sound channel, which the default forUI overload uses at full volume.
     * The null checks cover a client or sound manager that is not available yet.
     */
    private static void play(Holder<SoundEvent> event, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.getSoundManager() == null) return;
        mc.getSoundManager().play(SimpleSoundInstance.forUI(event, pitch));
    }

    /**
     * Same as play, but with an explicit volume. The holder is unwrapped because this forUI
     * overload takes the SoundEvent plus a volume.
     */
    private static void quiet(Holder<SoundEvent> event, float pitch, float volume) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.getSoundManager() == null) return;
        mc.getSoundManager().play(SimpleSoundInstance.forUI(event.value(), pitch, volume));
    }

    /** Generic confirm / action click. */
    public static void click() {
        play(SoundEvents.UI_BUTTON_CLICK, 1.0f);
    }

    /** A panel or screen opened. */
    public static void open() {
        play(SoundEvents.UI_BUTTON_CLICK, 0.8f);
    }

    /** A panel was closed / cancelled. */
    public static void back() {
        play(SoundEvents.UI_BUTTON_CLICK, 0.7f);
    }

    /** An action was fired. */
    public static void fire() {
        play(SoundEvents.UI_BUTTON_CLICK, 1.25f);
    }

    /** A toggle was flipped (high when turning on, lower when off). */
    public static void toggle(boolean on) {
        // Both states use the same cue at 0.6 volume, so only the pitch tells on (1.6) from off
        // (0.9).
        quiet(SoundEvents.NOTE_BLOCK_HAT, on ? 1.6f : 0.9f, 0.6f);
    }

    /** A near-silent tick. */
    public static void tick() {
        quiet(SoundEvents.NOTE_BLOCK_HAT, 1.9f, 0.22f);
    }

    /** A gentle warning. */
    public static void warn() {
        play(SoundEvents.UI_BUTTON_CLICK, 0.5f);
    }
}
