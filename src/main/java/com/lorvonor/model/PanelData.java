package com.lorvonor.model;

import java.util.ArrayList;
import java.util.List;

/** A panel = one lens over a pool of actions. */
public class PanelData {
    /**
     * May be null. ProfileData.panel skips panels whose id is null, so such a panel cannot be
     * looked up by id.
     */
    public String id;
    public String name;
    public PanelStyle style = PanelStyle.GRID;
    public PanelType type = PanelType.CUSTOM;
    /** Key name that opens this panel directly. Null = not openable by a key. */
    public String openKey;
    /** Mod id whose icon this panel uses, e.g. "litematica" (for MOD_PANEL type). */
    public String iconModId;
    public int columns = 4;
    /** Minimal mode: keybind-only grid, no icon/label. */
    public boolean minimal = false;
    /** Hold-to-open instead of press-to-toggle. Defaults to press-to-toggle. */
    public boolean holdToOpen = false;
    /** Dim the world behind this panel when it opens. Default true. */
    public boolean dimBackground = true;
    public List<SlotData> slots = new ArrayList<>();

    public PanelData() {}

    /**
     * Only these four fields are set here. Every other field keeps its declared default.
     */
    public PanelData(String id, String name, PanelStyle style, PanelType type) {
        this.id = id; this.name = name; this.style = style; this.type = type;
    }

    /** Filtered view: hidden and empty slots excluded. */
    public List<SlotData> visibleSlots() {
        // Builds a new list on every call. Order follows the slots list, not pos.
        List<SlotData> out = new ArrayList<>();
        // A submenu slot counts as non-empty even when it has no actionId.
        for (SlotData s : slots) if (!s.hidden && !s.isEmpty()) out.add(s);
        return out;
    }
}
