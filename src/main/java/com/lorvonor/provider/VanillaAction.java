package com.lorvonor.provider;

import com.lorvonor.api.ActionState;
import com.lorvonor.api.BindableAction;
import com.lorvonor.core.PressPump;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

/**
 * Vanilla keybind as a BindableAction. Fire goes through PressPump. Changing its key
 * routes through KeyMapping.setKey followed by KeyMapping.resetMapping.
 */
public class VanillaAction implements BindableAction {

    private final KeyMapping binding;
    /** Shared set of actionIds whose keys were freed (Minecraft binding cleared). */
    private final Set<String> freedIds;

    public VanillaAction(KeyMapping binding, Set<String> freedIds) {
        this.binding = binding;
        // This set is the provider's own, shared by every wrapper it creates. Two wrappers for the
        // same binding therefore agree on isKeyFree.
        this.freedIds = freedIds;
    }

    public KeyMapping binding() { return binding; }

    @Override public String id() { return binding.getName(); }
    @Override public String providerId() { return VanillaKeybindProvider.ID; }
    @Override public String label() {
        return Component.translatable(binding.getName()).getString();
    }

    @Override
    public String category() {
        try {
            return binding.getCategory().label().getString();
        } catch (Throwable t) { return "Other"; }
    }

    @Override public String modHint() { return category(); }

    /** The owning mod this binding belongs to, resolved by FabricLoader lookup. Layered:
     *  (1) translation-key namespace — binds like "key.litematica.save" carry their mod id;
     *  (2) category-name match against loaded mods' display names;
     *  otherwise null. */
    @Override
    public String modId() {
        String id = binding.getName();
        // (1) "key.litematica.save" -> "litematica" (skip "key.keyboard.*")
        if (id != null && id.startsWith("key.")) {
            // "key.litematica.save" gives rest "litematica.save" and ns "litematica". "key.jump"
            // has no dot, so ns is "jump".
            String rest = id.substring(4);
            int dot = rest.indexOf('.');
            String ns = dot > 0 ? rest.substring(0, dot) : rest;
            // The loaded-mod check rejects vanilla words like "jump" as namespaces.
            if (!ns.equals("keyboard") && FabricLoader.getInstance().isModLoaded(ns)) return ns;
        }
        // (2) the category string naming a loaded mod by display name.
        String cat = category();
        if (cat != null) {
            String catLower = cat.toLowerCase();
            for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
                String name = mod.getMetadata().getName();
                if (name == null || name.isBlank()) continue;
                // Case-insensitive substring match in either direction. The first qualifying mod
                // in getAllMods order is returned.
                if ((catLower.contains(name.toLowerCase()) || name.toLowerCase().contains(catLower))
                        && !mod.getMetadata().getId().equals("minecraft")) {
                    return mod.getMetadata().getId();
                }
            }
        }
        return null;
    }

    @Override public String currentKey() { return binding.saveString(); } // e.g. "key.keyboard.g"

    @Override
    public void bindTo(String keyTranslation) {
        try {
            // If getKey throws, the binding is unchanged and the freed mark stays.
            binding.setKey(InputConstants.getKey(keyTranslation));
            // Rebuilds Minecraft's key-to-mapping lookup after setKey, so the new key takes
            // effect.
            KeyMapping.resetMapping();
            freedIds.remove(id());
        } catch (Throwable ignored) { }
    }

    @Override
    public void fire() {
        // Pulse the binding for 2 ticks.
        PressPump.press(binding, 2);
    }

    @Override public boolean supportsRealState() { return false; }
    @Override public ActionState readState() { return ActionState.UNKNOWN; }

    @Override public boolean canFreeKey() { return true; }

    @Override public boolean isKeyFree() { return freedIds.contains(id()); }

    @Override
    public String freeKey() {
        // A mapping with no key has nothing to free.
        if (binding.isUnbound()) return null;
        // Saved before clearing, so the caller can later hand it back to restoreKey.
        String original = binding.saveString();
        binding.setKey(InputConstants.UNKNOWN);
        KeyMapping.resetMapping();
        freedIds.add(id());
        return original;
    }

    @Override
    public void restoreKey(String originalKeyTranslation) {
        try {
            if (originalKeyTranslation != null && !originalKeyTranslation.isEmpty()) {
                binding.setKey(InputConstants.getKey(originalKeyTranslation));
                KeyMapping.resetMapping();
            }
        } catch (Throwable ignored) { }
        // Unmarked even when the string is empty or fails to parse. The binding can then stay
        // UNKNOWN without counting as freed.
        freedIds.remove(id());
    }

    /** Force the underlying Minecraft binding to UNKNOWN and mark it freed. */
    public void ensureFreed() {
        // Same steps as freeKey, but the previous key string is discarded.
        binding.setKey(InputConstants.UNKNOWN);
        KeyMapping.resetMapping();
        freedIds.add(id());
    }

    /** The int keycode this action's bound key resolves to — for reading physical key state. */
    public int boundKeyCode() {
        try {
            // Parses the saved key string back into a key. If that fails, UNKNOWN's code is
            // returned.
            return InputConstants.getKey(binding.saveString()).getValue();
        } catch (Throwable t) {
            return InputConstants.UNKNOWN.getValue();
        }
    }
}
