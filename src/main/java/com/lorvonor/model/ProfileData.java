package com.lorvonor.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileData {
    public String name;
    public List<PanelData> panels = new ArrayList<>();
    /** actionId -> keyName for keys moved off a Minecraft binding (the "replaced key" registry). */
    public Map<String, String> replacedKeys = new HashMap<>();
    /** actionId -> pre-toggle boolean value (per profile). */
    public Map<String, Boolean> toggleStates = new HashMap<>();

    public ProfileData() {}

    public ProfileData(String name) { this.name = name; }

    /**
     * Linear scan, so the first match wins if ids repeat. A panel with a null id never matches,
     * even for a null lookup.
     */
    public PanelData panel(String id) {
        for (PanelData p : panels) if (p.id != null && p.id.equals(id)) return p;
        return null;
    }

    /**
     * First panel whose style is RADIAL, or null when there is none.
     */
    public PanelData radialPanel() {
        for (PanelData p : panels) if (p.style == PanelStyle.RADIAL) return p;
        return null;
    }
}
