package com.lorvonor.provider;

import com.lorvonor.api.ActionProvider;
import com.lorvonor.api.BindableAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Vanilla Minecraft keybinds as actions. Enumerated from the live Options KeyMapping array.
 * freed tracks which bindings have been cleared (Minecraft binding removed).
 */
public class VanillaKeybindProvider implements ActionProvider {

    public static final String ID = "vanilla";
    /**
     * Kept in this instance only. A new provider starts with nothing marked freed.
     */
    private final Set<String> freed = new HashSet<>();

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Vanilla Keybinds"; }
    @Override public boolean isAvailable() { Minecraft mc = Minecraft.getInstance(); return mc != null && mc.options != null; }

    @Override
    public List<BindableAction> enumerate() {
        List<BindableAction> out = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.options == null) return out;
        // Builds new wrappers on every call. State is shared through the set, not through object
        // identity.
        for (KeyMapping kb : mc.options.keyMappings) if (kb != null) out.add(new VanillaAction(kb, freed));
        return out;
    }

    /** Direct lookup by binding name (avoids a full enumerate when resolving one slot). */
    public VanillaAction find(String actionId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.options == null) return null;
        for (KeyMapping kb : mc.options.keyMappings) {
            // Exact name match. A null actionId never matches because equals(null) is false.
            if (kb != null && kb.getName().equals(actionId)) return new VanillaAction(kb, freed);
        }
        return null;
    }

    @Override
    public BindableAction findById(String actionId) { return find(actionId); }
}
