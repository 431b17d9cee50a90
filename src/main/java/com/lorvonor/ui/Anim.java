package com.lorvonor.ui;

/** Small time-based animation helpers shared by the screens. */
public final class Anim {
    private Anim() {}

    /** Progress from 0 to 1 over {@code durationMillis} since {@code startMillis}. */
    public static float since(long startMillis, long durationMillis) {
        if (durationMillis <= 0) return 1f;
        float t = (System.currentTimeMillis() - startMillis) / (float) durationMillis;
        return Math.max(0f, Math.min(1f, t));
    }

    /** Cubic ease-out: fast at first, settling at 1. */
    public static float easeOut(float t) {
        float u = 1f - t;
        return 1f - u * u * u;
    }

    /** The colour with its alpha scaled by {@code factor} (0..1). */
    public static int alpha(int argb, float factor) {
        int a = (int) (((argb >>> 24) & 0xFF) * Math.max(0f, Math.min(1f, factor)));
        return a << 24 | (argb & 0x00FFFFFF);
    }

    /** Moves {@code current} toward {@code target}, covering {@code rate * dt} of the gap, never past it. */
    public static float approach(float current, float target, float rate, float dt) {
        return current + (target - current) * Math.min(1f, rate * dt);
    }

    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
