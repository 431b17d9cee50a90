/*
 * Finds what else already uses a key translation and returns readable labels for each. It checks
 * the active profile's panel open keys first, then the game's key mappings by their saved string.
 * The translation is parsed only to reject invalid or unknown keys; the matches themselves compare
 * raw strings.
 */
package com.lorvonor.core;

import com.lorvonor.model.PanelData;
import com.lorvonor.model.ProfileData;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class Conflicts {

    private Conflicts() {
    }

    public static List<String> forKey(String translation, PanelData excludePanel,
                                      String excludeAction) {
        List<String> out = new ArrayList<>();
        if (translation == null || translation.isEmpty()) return out;
        InputConstants.Key key;
        try {
            key = InputConstants.getKey(translation);
        } catch (Throwable t) {
            return out;
        }
        if (key.equals(InputConstants.UNKNOWN)) return out;

        ProfileData p = Lorvonor.INSTANCE.profile();
        if (p != null) {
            for (PanelData panel : p.panels) {
                // The panel being edited is excluded by reference, not by id.
                if (panel == excludePanel) continue;
                if (translation.equals(panel.openKey)) {
                    out.add("Lorvonor panel: " + panel.name);
                }
            }
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.options != null) {
            for (KeyMapping kb : mc.options.keyMappings) {
                if (kb == null) continue;
                // Lets the caller leave out the key mapping whose binding is being changed,
                // matched by its name.
                if (excludeAction != null && excludeAction.equals(kb.getName())) continue;
                if (translation.equals(kb.saveString())) {
                    String label;
                    try {
                        // Uses the translated name and falls back to the raw mapping name if
                        // translation throws.
                        label = Component.translatable(kb.getName()).getString();
                    } catch (Throwable t) {
                        label = kb.getName();
                    }
                    out.add(label);
                }
            }
        }
        return out;
    }

    public static List<String> forKey(String translation, PanelData excludePanel) {
        return forKey(translation, excludePanel, null);
    }

    public static boolean any(String translation, PanelData excludePanel, String excludeAction) {
        return !forKey(translation, excludePanel, excludeAction).isEmpty();
    }
}
