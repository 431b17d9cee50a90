/*
 * Builds the starting config and turns available actions into default panels. collectGroups keeps
 * actions only from the vanilla and malilib providers. It groups them by mod id when one is set,
 * otherwise by category ("Other" when blank), and keeps first-seen order. buildPanelFor turns one
 * group into a grid panel with one slot per action.
 */
package com.lorvonor.core;

import com.lorvonor.api.BindableAction;
import com.lorvonor.api.LorvonorApi;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.PanelStyle;
import com.lorvonor.model.PanelType;
import com.lorvonor.model.ProfileData;
import com.lorvonor.model.RootConfig;
import com.lorvonor.model.SlotData;
import com.lorvonor.provider.VanillaAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class DefaultLayout {

    private DefaultLayout() {
    }

    public static class Group {
        public String display;
        public String iconModId;
        public final List<BindableAction> actions = new ArrayList<>();
    }

    public static List<Group> collectGroups() {
        Map<String, Group> groups = new LinkedHashMap<>();
        for (BindableAction a : LorvonorApi.allActions()) {
            if (!a.providerId().equals("vanilla") && !a.providerId().equals("malilib")) continue;
            String modId = a.modId();
            String key;
            String display;
            String iconMod;
            if (modId != null) {
                key = "mod:" + modId;
                display = modName(modId);
                iconMod = modId;
            } else {
                // A null or blank category falls into the shared "Other" group.
                String cat = a.category() != null && !a.category().isBlank() ? a.category() : "Other";
                key = "cat:" + cat;
                display = cat;
                iconMod = null;
            }
            Group g = groups.computeIfAbsent(key, k -> new Group());
            // These are rewritten for every action in the group, but the same key always yields
            // the same display name and icon mod, so the last write matches the first.
            g.display = display;
            g.iconModId = iconMod;
            g.actions.add(a);
        }
        return new ArrayList<>(groups.values());
    }

    public static RootConfig generate() {
        // One active profile named "Default", holding only the quick radial, with the dark theme
        // enabled.
        RootConfig cfg = new RootConfig();
        cfg.darkTheme = true;
        cfg.activeProfile = "Default";
        cfg.profiles.add(blankProfile("Default"));
        return cfg;
    }

    public static ProfileData blankProfile(String name) {
        ProfileData profile = new ProfileData(name);
        profile.panels.add(newRadial());
        return profile;
    }

    public static PanelData newRadial() {
        // The id is fixed, so every call produces a radial with the same id; it opens on R and is
        // held to open.
        PanelData radial = new PanelData("radial_quick", "Quick Radial", PanelStyle.RADIAL, PanelType.RADIAL);
        radial.openKey = "key.keyboard.r";
        radial.holdToOpen = true;
        radial.dimBackground = false;
        return radial;
    }

    public static PanelData buildPanelFor(Group g, int idx) {
        PanelData panel = new PanelData(
                "panel_" + slug(g.display) + "_" + idx + "_" + (System.nanoTime() % 100000),
                g.display, PanelStyle.GRID, PanelType.MOD_PANEL);
        panel.iconModId = g.iconModId;
        for (BindableAction a : g.actions) {
            SlotData slot = SlotData.action(a.providerId(), a.id(), a.label());
            // Vanilla actions with no bound key start as hidden slots.
            if (a instanceof VanillaAction va && va.binding().isUnbound()) {
                slot.hidden = true;
            }
            if (a.supportsRealState()) {
                // Actions that can report their real state start as toggle slots.
                slot.treatAsToggle = Boolean.TRUE;
            }
            panel.slots.add(slot);
        }
        return panel;
    }

    public static String modName(String modId) {
        return FabricLoader.getInstance().getModContainer(modId)
                .map(m -> m.getMetadata().getName()).orElse(modId);
    }

    private static String slug(String s) {
        // Runs of non-alphanumerics collapse to one underscore, and then one leading or trailing
        // underscore is removed; for example, "Mini Map!" becomes "mini_map_" and then "mini_map".
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("(^_|_$)", "");
    }
}
