/*
 * Simulates key presses on key mappings. press holds a mapping down, adds one click and schedules
 * a release a number of ticks later; tick(), run once per client tick, counts down and releases.
 * If a mapping is pressed again while pending, the larger remaining count wins. For example, with
 * ticks = 2 the count drops to 1 on the first tick and the key is released on the second.
 */
package com.lorvonor.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.KeyMapping;

public final class PressPump {

    private static final Map<KeyMapping, Integer> PENDING = new HashMap<>();

    private PressPump() {
    }

    public static synchronized void press(KeyMapping kb, int ticks) {
        if (kb == null) return;
        kb.setDown(true);
        kb.clickCount++;
        Integer cur = PENDING.get(kb);
        // Keeps whichever count is larger, the pending one or the new one, so a shorter press
        // never cuts a longer one short.
        PENDING.put(kb, Math.max(cur == null ? 0 : cur, ticks));
    }

    public static synchronized void tick() {
        if (PENDING.isEmpty()) return;
        Iterator<Map.Entry<KeyMapping, Integer>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<KeyMapping, Integer> e = it.next();
            int left = e.getValue() - 1;
            // A count of 1 or less is released on the first tick after the press.
            if (left <= 0) {
                e.getKey().setDown(false);
                it.remove();
            } else {
                e.setValue(left);
            }
        }
    }
}
