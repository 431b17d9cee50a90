/*
 * Single shared holder for the loaded config and the vanilla provider. It also handles the active
 * profile's stored toggle flags and replaced keys. profile() stays null until ensureLoaded has
 * run. The vanilla field must be set before any freeing is applied or undone. Every method that
 * changes a toggle flag, a replaced key or the active profile saves the config straight away.
 */
package com.lorvonor.core;

import com.lorvonor.api.ActionState;
import com.lorvonor.api.BindableAction;
import com.lorvonor.api.LorvonorApi;
import com.lorvonor.model.ProfileData;
import com.lorvonor.model.RootConfig;
import com.lorvonor.model.SlotData;
import com.lorvonor.provider.VanillaAction;
import com.lorvonor.provider.VanillaKeybindProvider;

import java.util.Map;

public final class Lorvonor {

    public static final Lorvonor INSTANCE = new Lorvonor();

    public RootConfig config;
    public VanillaKeybindProvider vanilla;

    private Lorvonor() {
    }

    public ProfileData profile() {
        return config == null ? null : config.active();
    }

    public void ensureLoaded() {
        // Loads only once. When no usable file exists the default layout is generated, the
        // recorded key freeing is re-applied, and the result is written back so the file exists
        // afterwards.
        if (config != null) return;
        RootConfig cfg = ConfigStore.load();
        if (cfg == null) cfg = DefaultLayout.generate();
        config = cfg;
        reapplyFreedKeys();
        ConfigStore.save(cfg);
    }

    public void save() {
        ConfigStore.save(config);
    }

    public int freedCount() {
        ProfileData p = profile();
        return p == null ? 0 : p.replacedKeys.size();
    }

    public BindableAction resolve(SlotData slot) {
        // Submenu slots have no action to resolve.
        if (slot == null || slot.isSubmenu()) return null;
        return LorvonorApi.resolve(slot.providerId, slot.actionId);
    }

    public void fire(SlotData slot) {
        BindableAction action = resolve(slot);
        if (action == null) return;
        action.fire();
        // The stored flag is flipped only for toggles whose action cannot report its real state;
        // the others read the game each time.
        if (isToggle(slot, action) && !action.supportsRealState()) {
            ProfileData p = profile();
            if (p != null) {
                boolean cur = p.toggleStates.getOrDefault(slot.actionKey(), false);
                p.toggleStates.put(slot.actionKey(), !cur);
                save();
            }
        }
    }

    public boolean isToggle(SlotData slot, BindableAction action) {
        // An explicit setting on the slot wins; otherwise only actions that report real state
        // count as toggles.
        if (slot.treatAsToggle != null) return slot.treatAsToggle;
        return action != null && action.supportsRealState();
    }

    public Boolean displayState(SlotData slot, BindableAction action) {
        // Returns null for non-toggles. It uses the real state unless that is UNKNOWN, and then
        // falls back to the stored flag, which defaults to false.
        if (action == null || !isToggle(slot, action)) return null;
        if (action.supportsRealState()) {
            ActionState st = action.readState();
            if (st != ActionState.UNKNOWN) return st == ActionState.ON;
        }
        ProfileData p = profile();
        return p != null && p.toggleStates.getOrDefault(slot.actionKey(), false);
    }

    public void desyncFlip(SlotData slot) {
        ProfileData p = profile();
        if (p == null) return;
        // Flips the stored flag without firing the action.
        boolean cur = p.toggleStates.getOrDefault(slot.actionKey(), false);
        p.toggleStates.put(slot.actionKey(), !cur);
        save();
    }

    public void applyKeyFreeing(SlotData slot) {
        BindableAction action = resolve(slot);
        ProfileData p = profile();
        if (action == null || p == null) return;
        // Frees a key at most once per action key. It skips slots that keep their direct key,
        // actions that cannot free, and actions already recorded; a null original records nothing.
        if (slot.keepDirectKey) return;
        if (!action.canFreeKey()) return;
        if (p.replacedKeys.containsKey(slot.actionKey())) return;
        String original = action.freeKey();
        if (original != null) {
            p.replacedKeys.put(slot.actionKey(), original);
            save();
        }
    }

    public void restoreKey(SlotData slot) {
        BindableAction action = resolve(slot);
        ProfileData p = profile();
        if (p == null) return;
        // The record is removed even when the action no longer resolves; restoreKey gets null if
        // nothing was recorded.
        String original = p.replacedKeys.remove(slot.actionKey());
        if (action != null) action.restoreKey(original);
        save();
    }

    public void reapplyFreedKeys() {
        applyFreeing(profile());
    }

    public void applyFreeing(ProfileData p) {
        if (p == null) return;
        for (String actionKey : p.replacedKeys.keySet()) {
            // Keys split at the first colon, so "vanilla:key.jump" gives provider "vanilla" and id
            // "key.jump". Entries without a colon, or from other providers, are skipped.
            int idx = actionKey.indexOf(':');
            if (idx < 0) continue;
            String provider = actionKey.substring(0, idx);
            String actionId = actionKey.substring(idx + 1);
            if ("vanilla".equals(provider)) {
                VanillaAction va = vanilla.find(actionId);
                if (va != null) va.ensureFreed();
            }
        }
    }

    public void undoFreeingLive(ProfileData p) {
        if (p == null) return;
        // Checks no provider prefix and looks every entry up as a vanilla action. Entries are
        // kept, so switching back to this profile can apply them again.
        for (Map.Entry<String, String> e : p.replacedKeys.entrySet()) {
            int idx = e.getKey().indexOf(':');
            if (idx < 0) continue;
            String actionId = e.getKey().substring(idx + 1);
            VanillaAction va = vanilla.find(actionId);
            if (va != null) va.restoreKey(e.getValue());
        }
    }

    public void switchProfile(String name) {
        if (config == null || config.profile(name) == null) return;
        // The old profile's freed keys are restored before the switch and the new profile's keys
        // are freed after it; an unknown name changes nothing.
        undoFreeingLive(profile());
        config.activeProfile = name;
        applyFreeing(profile());
        save();
    }
}
