package com.lorvonor.model;

public class SlotData {
    // Action refs (present when this slot is an action)
    public String providerId;
    public String actionId;
    public String actionLabel;
    // Submenu ref (present when this slot is a submenu); targets another panel
    public String subPanelId;
    /** If true the panel keeps the direct key on the underlying Minecraft binding.
     *  If false (default) the underlying binding is freed (unbound). */
    public boolean keepDirectKey = false;

    /** User override for toggle detection. null = auto (by action type), TRUE = force toggle, FALSE = force trigger. */
    public Boolean treatAsToggle = null;
    /** true = hidden from this panel. */
    public boolean hidden = false;

    // Explicit position of this slot in the panel.
    public int pos = -1;

    // ---- Button customization (all optional) ----
    /** Custom label shown instead of the action label. null/empty = use actionLabel. */
    public String customLabel;
    /** A text symbol/emoji to show as an icon. null/empty = none. */
    public String symbol;
    /** How this slot renders: text-only, icon-only, or icon+text. */
    public ButtonStyle buttonStyle = ButtonStyle.TEXT;

    public static SlotData action(String providerId, String actionId, String label) {
        SlotData s = new SlotData();
        s.providerId = providerId;
        s.actionId = actionId;
        s.actionLabel = label;
        return s;
    }

    /**
     * Leaves providerId and actionId unset. isSubmenu() depends only on subPanelId being
     * non-empty.
     */
    public static SlotData submenu(String subPanelId, String label) {
        SlotData s = new SlotData();
        s.subPanelId = subPanelId;
        s.actionLabel = label;
        return s;
    }

    public boolean isSubmenu() { return subPanelId != null && !subPanelId.isEmpty(); }

    /**
     * A submenu slot is never empty. An action slot is empty when actionId is null or "".
     */
    public boolean isEmpty() { return !isSubmenu() && (actionId == null || actionId.isEmpty()); }

    /**
     * No null handling. Provider "vanilla" with action "key.jump" gives "vanilla:key.jump". A
     * missing providerId gives "null:key.jump".
     */
    public String actionKey() { return providerId + ":" + actionId; }

    /**
     * Fallback order is customLabel, then actionLabel, then actionId, then "". Never returns null.
     */
    public String displayLabel() {
        if (customLabel != null && !customLabel.isEmpty()) return customLabel;
        if (actionLabel != null && !actionLabel.isEmpty()) return actionLabel;
        return actionId != null ? actionId : "";
    }
}
